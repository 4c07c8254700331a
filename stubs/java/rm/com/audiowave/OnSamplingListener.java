// Stand-in for AudioWave's OnSamplingListener (rm.com.audiowave, not served by the registry): told
// when AudioWaveView has turned new raw data into wave bars.
package rm.com.audiowave;

public interface OnSamplingListener {
    void onComplete();
}
