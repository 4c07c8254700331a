// Stand-in for AudioWave's OnProgressListener (rm.com.audiowave, not served by the registry): told
// when the user touches, drags and releases the wave (progress 0..100), and of progress changes.
package rm.com.audiowave;

public interface OnProgressListener {
    void onStartTracking(float progress);

    void onStopTracking(float progress);

    void onProgressChanged(float progress, boolean byUser);
}
