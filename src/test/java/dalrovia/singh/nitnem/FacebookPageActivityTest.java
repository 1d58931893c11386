/*
 * Follows one paper from the Punjabi newspapers grid into FacebookPageActivity. It then checks the
 * viewer's reload button, back key and close button against the shadowed WebView.
 */
package dalrovia.singh.nitnem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookPageActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void newspaperOpensInTheViewerWhichReloadsGoesBackAndCloses() throws Exception {
        PunjabiNewspapersActivity papers = TestSupport.openFromMain("Punjabi Newspapers");
        GridView grid = papers.findViewById(R.id.lv_news_papers);
        // Position 1 is the second tile; the activity it starts must receive that paper's site in
        // the "link" extra.
        grid.performItemClick(null, 1, 1);
        Intent opened = shadowOf(papers).getNextStartedActivity();
        assertEquals(FacebookPageActivity.class.getName(), opened.getComponent().getClassName());
        String site = "http://rozanaspokesman.com/";
        assertEquals(site, opened.getStringExtra("link"));

        // The captured intent is replayed into a fresh activity so the viewer gets the same extras
        // the grid sent.
        FacebookPageActivity page = Robolectric.buildActivity(FacebookPageActivity.class, opened).setup().get();
        WebView web = page.findViewById(R.id.wvnewsdetails);
        assertEquals(site, shadowOf(web).getLastLoadedUrl());
        // History entries are pushed by hand so the back key has a page to return to. Loading
        // "news" moves the last loaded URL away from the site, so the fab click must bring it
        // back.
        shadowOf(web).pushEntryToHistory(site);
        web.loadUrl(site + "news");
        shadowOf(web).pushEntryToHistory(site + "news");
        page.findViewById(R.id.fab).performClick();
        assertEquals(site, shadowOf(web).getLastLoadedUrl());
        // With history present, back makes one goBack call and leaves the activity open; only
        // fabClose finishes it.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.fabClose).performClick();
        assertTrue(page.isFinishing());
    }
}
