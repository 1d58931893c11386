/*
 * Taps row 2 on the Other Apps screen and checks that it asks first. The negative button starts
 * nothing, and the positive one opens the store developer page with an ACTION_VIEW intent.
 */
package dalrovia.singh.nitnem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OtherAppsActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void asksBeforeOpeningTheStorePage() throws Exception {
        OtherAppsActivity screen = TestSupport.openFromMain("Other Apps");
        ListView list = screen.findViewById(R.id.lv);
        list.performItemClick(null, 2, 2);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The condition is true at once, so this call only gives waitUntil a pass before the
        // check.
        TestSupport.waitUntil(() -> true);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Tapping again builds a new dialog, so the latest one is fetched afresh.
        list.performItemClick(null, 2, 2);
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> true);
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID", store.getDataString());
    }
}
