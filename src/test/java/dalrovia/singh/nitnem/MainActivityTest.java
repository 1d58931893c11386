/*
 * Checks the main menu of MainActivity under Robolectric. Each label in SECTIONS, when tapped,
 * must start an intent and open a screen that has a window. The menu's search filter must cut the
 * list down to the matching rows and bring every row back on an empty query. setUp calls
 * TestSupport.startServer before every test.
 */
package dalrovia.singh.nitnem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dalrovia.singh.nitnem.adapter.MainListAdapter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The labels are passed as plain text to the TestSupport helpers. The list's size, 21, is also
     * the full item count that the search test expects before and after filtering.
     */
    static final List<String> SECTIONS = Arrays.asList("Hukamnama Sahib", "Search Shabad", "Rozana Ek Shabad",
            "Nitnem Audio", "Nitnem Translation", "Tatkra Raagan Ka", "Tatkra Shabdan Ka", "Nanakshahi Calendar",
            "Daily Updates", "Daily Updates Blog", "Motivational Stories", "Sikh Stories", "Sant Maskeen Ji",
            "Sikh Gurdwaras", "Sikh Articles", "Gurbani Wallpapers", "Videos", "Punjabi Newspapers", "Other Apps",
            "Waheguru Simran", "Gurdwara Virtual Tours");

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void everySectionOpensItsScreen() throws Exception {
        for (String section : SECTIONS) {
            // Each section's label is the assertion message, so a failure names the menu entry
            // that did not open.
            Intent intent = TestSupport.tapMainMenu(section);
            assertNotNull(section, intent);
            Activity screen = TestSupport.openFromMain(section);
            TestSupport.waitUntil(() -> true);
            assertNotNull(section, screen.getWindow().getDecorView());
        }
    }

    @Test
    public void searchNarrowsTheMenuAndEmptyQueryRestoresIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rv1);
        MainListAdapter adapter = (MainListAdapter) list.getAdapter();
        // Robolectric filters on the calling thread; the part that Android runs on its worker
        // leaves the shown list as it is.
        Method worker = adapter.getFilter().getClass().getMethod("performFiltering", CharSequence.class);
        worker.setAccessible(true);
        worker.invoke(adapter.getFilter(), "calendar");
        assertEquals(SECTIONS.size(), adapter.getItemCount());
        // The public filter call runs the whole filter and publish path, which can finish later,
        // so the count is polled rather than asserted at once. The query "calendar" is expected to
        // leave one row, Nanakshahi Calendar.
        adapter.getFilter().filter("calendar");
        TestSupport.waitUntil(() -> adapter.getItemCount() == 1);
        adapter.getFilter().filter("");
        // An empty query must restore all 21 rows, not leave the list at the last filtered result.
        TestSupport.waitUntil(() -> adapter.getItemCount() == SECTIONS.size());
        // getAl must also hold all 21 labels again, so filtering has not shrunk the adapter's
        // source list.
        assertEquals(SECTIONS.size(), adapter.getAl().size());
    }
}
