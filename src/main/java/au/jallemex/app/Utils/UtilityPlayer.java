package au.jallemex.app.Utils;

import java.util.Locale;

/**
 * Time and progress arithmetic for the voice-note players: a clip position as "mm:ss" (or
 * "h:mm:ss"), the played share of a clip in percent, and a percentage back to a position.
 */
public class UtilityPlayer {

    /** 75500 ms gives "01:15"; an hour or more gives "1:02:03". */
    public String milliSecondsToTimer(long milliseconds) {
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0)
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /** The played share of the clip, 0..100; 0 for a clip of no length. */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0)
            return 0;
        return (int) (currentDuration * 100 / totalDuration);
    }

    /** The position in milliseconds that progress percent of a clip of totalDuration ms is at. */
    public int progressToTimer(int progress, int totalDuration) {
        return (int) ((long) progress * totalDuration / 100);
    }
}
