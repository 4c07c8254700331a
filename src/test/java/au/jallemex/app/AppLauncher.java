/*
 * Starts an app screen under Robolectric, the one named by the "activity" property or the splash
 * screen, and follows each activity it starts. Each screen is run through settle, which idles the
 * main looper until the app starts another activity, and ends any splash video. Its view tree is
 * printed by dump. The chain ends when a screen starts nothing or after 10 screens. The last
 * screen's root view is then drawn into a bitmap and written as a PNG.
 */
package au.jallemex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app under Robolectric with the backend stand-in, playing the host's part only.
 *   mvn -q test -Dtest=AppLauncher [-Dactivity=<activity class>] [-Dscreenshot=target/launch.png]
 * It ends the splash video, starts each activity the app asks for in turn, prints every screen's views
 * and saves a PNG of the last one.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTest {

    @Test
    public void launch() throws Exception {
        String name = System.getProperty("activity", "au.jallemex.app.activity.SplashScreenActivity");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
        Activity activity = null;
        // The 10-screen bound ends a chain of screens that keeps starting others. A null intent
        // from settle means the screen stayed put.
        for (int screens = 0; intent != null && screens < 10; screens++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activity = start(cls, intent);
            intent = settle(activity);
            System.out.println("=== " + cls.getName() + " (" + activity.getTitle() + ")");
            dump(activity.getWindow().getDecorView(), "");
        }
        if (activity != null) {
            String png = System.getProperty("screenshot", "target/launch.png");
            View root = activity.getWindow().getDecorView().getRootView();
            // createBitmap rejects a zero size, so a root that was never laid out (0x0) still
            // gives a 1x1 image instead of an exception.
            Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== screenshot " + root.getWidth() + "x" + root.getHeight() + " -> " + png);
        }
    }

    /** Lets the screen's background work run, ends a playing video, and returns the activity it starts. */
    private static Intent settle(Activity activity) throws InterruptedException {
        // 150 rounds of idle plus a 20 ms sleep give the screen about 3 seconds of background work
        // before settle gives up with null.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            VideoView video = find(activity.getWindow().getDecorView(), VideoView.class);
            // The completion listener is fired once only, at round 25, about half a second in, so
            // the video screen has had time to register it. It is passed a null player.
            if (video != null && i == 25) {
                MediaPlayer.OnCompletionListener done = shadowOf(video).getOnCompletionListener();
                if (done != null) {
                    done.onCompletion(null);
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void dump(View v, String indent) {
        String id = "";
        try {
            // Only positive ids are looked up. Ids with no resource entry make
            // getResourceEntryName throw, and the id is then left out of the line.
            id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        } catch (Exception ignored) {
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
