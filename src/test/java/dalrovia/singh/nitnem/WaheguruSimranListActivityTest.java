/*
 * Checks that the virtual tour list loads two tours and that tapping the second opens its image
 * link in FacebookPageActivity. It also checks that, with both GlobalApp paths pointing at a
 * missing page, the Waheguru Simran screen and the tour screen each end with an empty list.
 */
package dalrovia.singh.nitnem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaheguruSimranListActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void tourOpensItsPageInTheViewer() throws Exception {
        GurdwaraVirtualTourListActivity tours = TestSupport.openFromMain("Gurdwara Virtual Tours");
        ListView list = tours.findViewById(R.id.lv);
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
        // Each item is a String array whose first entry is the title.
        assertEquals("Sri Harmandir Sahib", ((String[]) list.getAdapter().getItem(0))[0]);
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(tours).getNextStartedActivity();
        assertEquals(FacebookPageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://localhost/images/tour2.png", opened.getStringExtra("link"));
    }

    @Test
    public void missingPagesLeaveBothListsEmpty() throws Exception {
        GlobalApp.ownerName = GlobalApp.virtualTourPath = "/missing.php";
        for (String section : new String[]{"Waheguru Simran", "Gurdwara Virtual Tours"}) {
            // Both screens are held as WaheguruSimranListActivity; openFromMain's unchecked cast
            // fails here if one is not.
            WaheguruSimranListActivity screen = TestSupport.openFromMain(section);
            // runs the screen's fetch once more here, so that one has surely ended
            screen.fetchJob().run();
            // An already true condition makes waitUntil idle the main looper exactly once,
            // applying whatever is queued before the count is read.
            TestSupport.waitUntil(() -> true);
            assertEquals(0, ((ListView) screen.findViewById(R.id.lv)).getAdapter().getCount());
        }
    }
}
