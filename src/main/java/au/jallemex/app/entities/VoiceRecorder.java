package au.jallemex.app.entities;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.Arrays;

import rm.com.audiowave.AudioWaveView;

/**
 * Records a voice message from the microphone into an AAC file in the app's cache, drawing the
 * loudness on the wave view while it records.
 */
public class VoiceRecorder {

    private static final int SAMPLE_INTERVAL_MS = 100;

    private final AudioWaveView audioWaveView;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private String recordingName;
    private byte[] samples = new byte[0];
    private int maxSamples;

    /**
     * Adds the loudness since the last call to the wave, keeping the newest samples that fit.
     */
    private final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            if (recorder == null)
                return;
            samples = Arrays.copyOf(samples, samples.length + 1);
            samples[samples.length - 1] = (byte) (recorder.getMaxAmplitude() * 127 / 32767);
            if (samples.length > maxSamples)
                samples = Arrays.copyOfRange(samples, samples.length - maxSamples, samples.length);
            audioWaveView.setRawData(samples);
            handler.postDelayed(this, SAMPLE_INTERVAL_MS);
        }
    };

    public VoiceRecorder(AudioWaveView audioWaveView, Context context) {
        this.audioWaveView = audioWaveView;
        this.context = context;
    }

    /**
     * Starts a new recording. width and height are the wave view's size; the wave keeps one
     * sample per pixel of its width.
     */
    public void startVoiceRecording(int width, int height) {
        stopVoiceRecording();
        recordingName = new File(context.getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a").getPath();
        samples = new byte[0];
        maxSamples = Math.max(width, 1);
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordingName);
            recorder.prepare();
            recorder.start();
            handler.postDelayed(sampler, SAMPLE_INTERVAL_MS);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    public void stopVoiceRecording() {
        handler.removeCallbacks(sampler);
        if (recorder == null)
            return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when nothing was recorded yet; the file is then of no use.
            deleteRecording();
        }
        recorder.release();
        recorder = null;
    }

    public void deleteRecording() {
        if (recordingName != null)
            new File(recordingName).delete();
    }

    /**
     * The path of the last recording.
     */
    public String getRecordingName() {
        return recordingName;
    }

    /**
     * The length of the audio file in milliseconds, or 0 when it cannot be read.
     */
    public int getAudioLength(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
