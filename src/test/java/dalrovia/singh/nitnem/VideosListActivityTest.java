/*
 * Opens the videos screen before each test and waits for its first page, then checks the first
 * page's fifty entries and that tapping one starts FacebookPageActivity with that video's link.
 * The paging test walks the next and previous buttons between the two served pages, checks the
 * toasts at each end, and sets nextToken to an unknown token.
 */
package dalrovia.singh.nitnem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideosListActivityTest {
    VideosListActivity screen;
    ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        screen = TestSupport.openFromMain("Videos");
        list = screen.findViewById(R.id.lvVideos);
        loaded();
    }

    void loaded() throws Exception {
        // The progress bar going GONE marks the end of a load, so this runs after every page
        // change that fetches.
        TestSupport.waitUntil(() -> screen.progressBar.getVisibility() == View.GONE);
    }

    String title(int i) {
        return ((VideosListActivity.Video) list.getAdapter().getItem(i)).title;
    }

    @Test
    public void listsThePlaylistAndOpensAVideo() {
        assertEquals(50, list.getAdapter().getCount());
        assertEquals("Asa di Vaar - Kirtan 1", title(0));
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(FacebookPageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=v002", opened.getStringExtra("link"));
    }

    @Test
    public void pageTokensMoveBetweenPagesAndStopAtTheEnds() throws Exception {
        // At the first page the button only toasts, so no load is awaited.
        screen.findViewById(R.id.prev).performClick();
        assertEquals("Already at first page", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.next).performClick();
        loaded();
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Shabad Hazare - Kirtan 51", title(0));
        screen.findViewById(R.id.next).performClick();
        assertEquals("Already at last page", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.prev).performClick();
        loaded();
        assertEquals(50, list.getAdapter().getCount());
        assertEquals("Asa di Vaar - Kirtan 1", title(0));
        // With a token the server does not know, the test only checks that fifty entries remain
        // once the load ends.
        screen.nextToken = "T999";
        screen.findViewById(R.id.next).performClick();
        loaded();
        assertEquals(50, list.getAdapter().getCount());
    }
}
