package au.jallemex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;

import au.jallemex.app.app.MainApplication;
import au.jallemex.backend.Backend;

import com.squareup.picasso.PicassoProvider;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Base of the app's tests: a fresh backend stand-in for each test, and a wait for background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        MainApplication.setLoginUser(null); // a new process: the last test's user is not kept in memory
        Robolectric.setupContentProvider(PicassoProvider.class); // the image library's provider, which a device starts
    }

    /**
     * A test ends only after the work it started has ended: the app's own threads (its calls to the backend
     * stand-in among them) have finished and the main looper has run what they posted, so that none of it
     * runs into the next test's set-up.
     */
    @After
    public void awaitBackgroundWork() {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle(); // what ran here may have started more threads: look after it
            return Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> thread.getKey() != Thread.currentThread()
                    && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith("au.jallemex.")));
        });
    }

    /** Runs the main looper until the condition holds (the app's calls run on their own threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates, starts and resumes a screen. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the screen that {@code from} asked for next (skipping permission requests), which must be a {@code type}. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = null;
        while (intent == null || intent.getComponent() == null) {
            await(() -> shadowOf(from).peekNextStartedActivity() != null);
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** A view of a screen, dialog or view. */
    public static <T extends View> T view(Object root, int id) {
        return root instanceof Activity ? ((Activity) root).findViewById(id)
                : root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
    }

    /** The text that a TextView of a screen, dialog or view shows. */
    public static String text(Object root, int id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    /** The first view of the type in the tree, or null. */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the overflow button of the screen's action bar, then the item of this title in the menu it drops down. */
    public static void tapMenu(Activity activity, String title) {
        ActionMenuView bar = find(activity.getWindow().getDecorView(), ActionMenuView.class);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String window : windows.getViewRootNames()) {
            ListView menu = find(windows.getRootView(window), ListView.class);
            for (int i = 0; menu != null && i < menu.getChildCount(); i++) {
                if (title.equals(((TextView) find(menu.getChildAt(i), TextView.class)).getText().toString())) {
                    menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + title);
    }
}
