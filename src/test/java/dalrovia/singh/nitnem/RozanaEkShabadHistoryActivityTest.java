/*
 * Drives the daily shabad history screen as a user would: each test starts the server, opens the
 * screen from the main menu, waits for its progress dialog to close, taps a row, builds
 * PlayerActivity from the intent that tap recorded, and waits until the player's adapter holds
 * lines. The tests then read the history rows, the player's info line and first line, the
 * translation options dialog that hides the Punjabi or English line, and the search menu item. The
 * history field is set inside tap, so a test can read the list after the player has opened.
 */
package dalrovia.singh.nitnem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RozanaEkShabadHistoryActivityTest {
    RozanaEkShabadHistoryActivity history;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /** Opens the history from the main menu and taps its row; returns the player with its lines loaded. */
    PlayerActivity tap(int row) throws Exception {
        history = TestSupport.openFromMain("Rozana Ek Shabad");
        // Polls the progress dialog, so the tap below comes only after it has closed.
        TestSupport.waitUntil(() -> !history.progressDialog.isShowing());
        history.listView.performItemClick(null, row, row);
        // Robolectric records the started intent instead of launching it; building PlayerActivity
        // from that intent runs it through create and resume here.
        Intent intent = shadowOf(history).getNextStartedActivity();
        PlayerActivity p = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Polls until the adapter holds at least one line; before that, line() would find no row
        // to inflate.
        TestSupport.waitUntil(() -> p.adapter.getCount() > 0);
        return p;
    }

    View line(PlayerActivity p, int i, int id) {
        // Inflates row i afresh with no view to recycle, so each call shows the adapter's settings
        // at that moment, such as a translation just hidden.
        return p.adapter.getView(i, null, p.fullShabadList).findViewById(id);
    }

    @Test
    public void historyListsAndATapOpensThatShabad() throws Exception {
        PlayerActivity p = tap(1);
        assertEquals(4, history.listView.getAdapter().getCount());
        View row = history.listView.getAdapter().getView(1, null, history.listView);
        assertEquals("Tu Mera Pita", ((TextView) row.findViewById(R.id.tv1)).getText().toString());
        assertEquals("2025-01-02", ((TextView) row.findViewById(R.id.tv2)).getText().toString());
        assertEquals("mwJ - gurU Arjn dyv jI - AMg 103 (sRI gurU gRMQ swihb jI)", p.infoView.getText().toString());
        assertEquals("qUM myrw ipqw qUMhY myrw mwqw ]", ((TextView) line(p, 0, R.id.tvGurmukhi)).getText().toString());
        assertEquals("You are my father, and You are my mother", ((TextView) line(p, 0, R.id.tvEnglish)).getText().toString());
        // a fetch's worker leaves the shown list alone; the UI thread fills it
        ArrayList<RozanShabadHistoryItem> items = new ArrayList<>();
        Thread fetch = new Thread(new FetchRozanaEkShabadHistoryList(items, new RozanaEkShabadHistoryListAdapter(items), history));
        fetch.start();
        fetch.join();
        // join has ended the worker, yet the list is still empty: its update waits on the main
        // looper until waitUntil idles it, and then the four items appear.
        assertEquals(0, items.size());
        TestSupport.waitUntil(() -> items.size() == 4);
    }

    @Test
    public void translationOptionsHidePunjabiOrEnglish() throws Exception {
        PlayerActivity p = tap(0);
        assertTrue(shadowOf(p).getOptionsMenu().findItem(R.id.translation_options).isVisible());
        shadowOf(p).clickMenuItem(R.id.translation_options);
        Dialog options = ShadowDialog.getLatestDialog();
        ((CheckBox) options.findViewById(R.id.cb_punjabi_translation)).setChecked(false);
        // OK applies the unchecked box and closes the dialog.
        options.findViewById(R.id.btOK).performClick();
        assertFalse(options.isShowing());
        assertEquals(View.GONE, line(p, 0, R.id.tvPunjabi).getVisibility());
        assertEquals(View.VISIBLE, line(p, 0, R.id.tvEnglish).getVisibility());
        shadowOf(p).clickMenuItem(R.id.translation_options);
        options = ShadowDialog.getLatestDialog();
        // Reopening shows the box still unchecked, so the choice outlives the dialog.
        assertFalse(((CheckBox) options.findViewById(R.id.cb_punjabi_translation)).isChecked());
        ((CheckBox) options.findViewById(R.id.cb_english_translation)).setChecked(false);
        options.findViewById(R.id.btOK).performClick();
        assertEquals(View.GONE, line(p, 0, R.id.tvEnglish).getVisibility());
    }

    @Test
    public void searchMenuOpensSearchShabad() throws Exception {
        PlayerActivity p = tap(2);
        shadowOf(p).clickMenuItem(R.id.search);
        assertEquals(SearchShabadActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }
}
