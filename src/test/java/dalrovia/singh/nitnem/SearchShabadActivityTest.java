/*
 * Exercises the search screen opened from the main menu: a query is typed, Search is tapped, and
 * the results are read once the progress dialog closes. A match lists its text and page, and
 * tapping it starts FullShabadActivity with the shabad's id, text and page as extras; a query with
 * no match empties the same list and toasts. A blank query only toasts, and the player's search
 * item leads back to this screen.
 */
package dalrovia.singh.nitnem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchShabadActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /** Types the query and taps Search; returns the results list once the dialog is gone. */
    static ListView search(SearchShabadActivity a, String query) throws Exception {
        ((EditText) a.findViewById(R.id.etQuery)).setText(query);
        a.findViewById(R.id.btSearch).performClick();
        // The latest dialog is taken to be the one Search showed; its closing marks the end of the
        // search.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return a.findViewById(R.id.lvResults);
    }

    @Test
    public void queryListsMatchesAndTapOpensFullShabad() throws Exception {
        SearchShabadActivity a = TestSupport.openFromMain("Search Shabad");
        ListView lv = search(a, "VAAJE");
        assertEquals(1, lv.getAdapter().getCount());
        android.view.View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("vwjy nwd Anyk AsMKw kyqy vwvxhwry ]", ((TextView) row.findViewById(R.id.tv1)).getText().toString());
        // The second column shows the page, the same 8 that is sent as the pageno extra.
        assertEquals("8", ((TextView) row.findViewById(R.id.tv2)).getText().toString());

        lv.performItemClick(row, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FullShabadActivity.class.getName(), next.getComponent().getClassName());
        // shabadid travels as the String "3", while pageno is an int.
        assertEquals("3", next.getStringExtra("shabadid"));
        assertEquals("vwjy nwd Anyk AsMKw kyqy vwvxhwry ]", next.getStringExtra("shabad"));
        assertEquals(8, next.getIntExtra("pageno", 0));

        // The second search fills the same list view, so its adapter now reports no rows.
        search(a, "no such words");
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals("No data found !!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyQueryOnlyToasts() throws Exception {
        SearchShabadActivity a = TestSupport.openFromMain("Search Shabad");
        ((EditText) a.findViewById(R.id.etQuery)).setText("   ");
        // Three spaces count as empty, so the query is judged after trimming.
        a.findViewById(R.id.btSearch).performClick();
        assertEquals("Enter something to search", ShadowToast.getTextOfLatestToast());
        // No dialog appeared at all, so a blank query stops before any search starts.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void playerSearchMenuOpensSearch() throws Exception {
        RozanaEkShabadHistoryActivity history = TestSupport.openFromMain("Rozana Ek Shabad");
        ListView lv = history.findViewById(R.id.lv1);
        // This screen is polled by its row count rather than by its progress dialog.
        TestSupport.waitUntil(() -> lv.getAdapter().getCount() > 0);
        lv.performItemClick(null, 0, 0);
        Intent toPlayer = shadowOf(history).getNextStartedActivity();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, toPlayer).setup().get();
        shadowOf(player).clickMenuItem(R.id.search);
        assertEquals(SearchShabadActivity.class.getName(),
                shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }
}
