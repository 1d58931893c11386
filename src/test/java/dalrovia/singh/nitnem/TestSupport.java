package dalrovia.singh.nitnem;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import standin.server.StandInServer;

/** Does the host's part (the stand-in server, the providers that Robolectric does not create) and waits for the app's worker threads as the tests need. */
final class TestSupport {
    private TestSupport() {
    }

    static void startServer() throws Exception {
        StandInServer.ensureStarted(80, new File("stubs/data"));
        Robolectric.setupContentProvider(PicassoProvider.class, "dalrovia.singh.nitnem.com.squareup.picasso");
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for the app");
    }
}
