package au.jallemex.customer.utils;

/**
 * The customer side's name for the app's voice-note file keeper; the work is all in
 * au.jallemex.app.Utils.DownloadAudioFileFromServer.
 */
public class DownloadAudioFileFromServer extends au.jallemex.app.Utils.DownloadAudioFileFromServer {
}
