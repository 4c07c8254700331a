package au.jallemex.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import au.jallemex.app.app.MainApplication;
import au.jallemex.backend.Backend;

import com.squareup.picasso.PicassoProvider;

import java.util.function.BooleanSupplier;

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
}
