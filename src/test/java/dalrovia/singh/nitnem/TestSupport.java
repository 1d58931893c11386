/*
 * Helpers that every test shares: startServer runs before each test, openFromMain taps a main menu
 * entry by its English title and builds the screen that tap started, and waitUntil drives the main
 * looper while the app's worker threads finish.
 */
package dalrovia.singh.nitnem;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import standin.server.StandInServer;

/** Does the host's part (the stand-in server, the providers that Robolectric does not create) and waits for the app's worker threads as the tests need. */
final class TestSupport {
    private TestSupport() {
    }

    static void startServer() throws Exception {
        // The data folder is a relative path, so it resolves against the directory the tests run
        // from.
        StandInServer.ensureStarted(80, new File("stubs/data"));
        Robolectric.setupContentProvider(PicassoProvider.class, "dalrovia.singh.nitnem.com.squareup.picasso");
        // Each test has new app folders, but FileProvider keeps the first ones for the process.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it must be made accessible and is read with a null
        // instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each pass runs everything queued on the main looper, including what workers posted
            // since the last pass.
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked only after idling, so even one that already holds gets one
            // idle pass; waitUntil(() -> true) is just that.
            if (done.call()) {
                return;
            }
            // At 20 ms per pass, the ten-second limit allows roughly 500 passes.
            Thread.sleep(20);
        }
        fail("timed out waiting for the app");
    }

    /** Runs tap and waits for the workers it starts; what they post to the UI thread stays queued. */
    static void joinWorkers(Runnable tap) throws Exception {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        tap.run();
        for (Thread worker : Thread.getAllStackTraces().keySet()) {
            // Only new threads with Java's default name prefix are joined; threads that already
            // ended are no longer listed and need no wait.
            if (!before.contains(worker) && worker.getName().startsWith("Thread-")) {
                worker.join(10000);
            }
        }
    }

    /** Taps the main menu's entry of that English title; returns the intent it starts. */
    static Intent tapMainMenu(String titleEnglish) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rv1);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creating and binding a holder for each position reaches every entry without relying
            // on the list's own layout.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView title = holder.itemView.findViewById(R.id.tvTitleEnglish);
            if (title.getText().toString().equals(titleEnglish)) {
                // The click goes to ll1 inside the row, not to the row itself.
                holder.itemView.findViewById(R.id.ll1).performClick();
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu entry " + titleEnglish);
    }

    /** Opens the screen of that main menu entry as a user's tap does, and returns it created and resumed. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T openFromMain(String titleEnglish) throws Exception {
        Intent intent = tapMainMenu(titleEnglish);
        // The cast is unchecked, so a screen that is not a T fails only at the caller's
        // assignment, with a ClassCastException.
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
