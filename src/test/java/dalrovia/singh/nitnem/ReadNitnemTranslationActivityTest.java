/*
 * Covers the Nitnem Translation flow: setUp opens the bani list from the main menu, and open(i)
 * taps row i and builds ReadNitnemTranslationActivity from the intent that the tap starts. Tests
 * page through every bani with the next menu item and check the first-page and last-page limits.
 * They also check how the go-to dialog handles its input, and that hiding a language in the
 * options dialog carries over to another bani. The page label reads current/total, with the total
 * taken from the bani's fileCount.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadNitnemTranslationActivityTest {
    NitnemTraslationListActivity list;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        list = TestSupport.openFromMain("Nitnem Translation");
    }

    /**
     * Returns the controller rather than the activity, so a test can later pause, stop and destroy
     * it.
     */
    ActivityController<ReadNitnemTranslationActivity> open(int i) {
        ListView banis = list.findViewById(R.id.lvPathList1);
        banis.performItemClick(null, i, i);
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(ReadNitnemTranslationActivity.class, intent).setup();
    }

    String page(ReadNitnemTranslationActivity reader) {
        return ((TextView) reader.findViewById(R.id.tvpageno)).getText().toString();
    }

    /**
     * Opens the go-to dialog from the menu, types the text and presses its button, finding the
     * dialog as the latest one shown.
     */
    void goTo(ReadNitnemTranslationActivity reader, String text) {
        shadowOf(reader).clickMenuItem(R.id.go);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etGoto)).setText(text);
        dialog.findViewById(R.id.btGoto).performClick();
    }

    @Test
    public void everyBaniOpensAndEveryPageHasItsTranslation() {
        ListView banis = list.findViewById(R.id.lvPathList1);
        // Eleven banis, each checked on every one of its pages.
        assertEquals(11, banis.getAdapter().getCount());
        for (int i = 0; i < 11; i++) {
            ReadNitnemTranslationActivity reader = open(i).get();
            int count = list.pathItems.get(i).fileCount;
            for (int p = 1; p <= count; p++) {
                assertEquals(p + "/" + count, page(reader));
                // The message i/p names the bani and page whose translations came back empty.
                assertTrue(i + "/" + p, reader.translations.size() > 0);
                shadowOf(reader).clickMenuItem(R.id.next);
            }
            // Next on the last page toasts and stays at count/count.
            assertEquals("Already at last page", ShadowToast.getTextOfLatestToast());
            assertEquals(count + "/" + count, page(reader));
        }
    }

    @Test
    public void pagesKeepToTheirRange() {
        // Bani 10 has two pages.
        ReadNitnemTranslationActivity reader = open(10).get();
        shadowOf(reader).clickMenuItem(R.id.back);
        assertEquals("Already at first page", ShadowToast.getTextOfLatestToast());
        assertEquals("1/2", page(reader));
        // Blank input leaves the dialog open with no page change.
        goTo(reader, "   ");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // 3 is past the two pages, so it is rejected with a toast.
        goTo(reader, "3");
        assertEquals("Invalid Page Number", ShadowToast.getTextOfLatestToast());
        // 2.9 leads to page 2, with the fraction dropped, and closes the dialog.
        goTo(reader, "2.9");
        assertEquals("2/2", page(reader));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Non-numeric text closes the dialog without leaving page 2.
        goTo(reader, "one");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("2/2", page(reader));
        shadowOf(reader).clickMenuItem(R.id.back);
        assertEquals("1/2", page(reader));
    }

    @Test
    public void translationOptionsHideALanguageAndPersist() {
        ActivityController<ReadNitnemTranslationActivity> controller = open(0);
        ReadNitnemTranslationActivity reader = controller.get();
        shadowOf(reader).clickMenuItem(R.id.translation_options);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_english_translation)).setChecked(false);
        // OK applies the choice: English rows become GONE while Punjabi stays visible.
        dialog.findViewById(R.id.btOK).performClick();
        ListView lines = reader.findViewById(R.id.lvPathList1);
        View row = lines.getAdapter().getView(0, null, lines);
        assertEquals(View.GONE, row.findViewById(R.id.tvEnglishTranslation).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvPunjabiTranslation).getVisibility());
        // After this reader is destroyed, another bani still hides English, so the choice is
        // stored beyond the activity.
        controller.pause().stop().destroy();
        reader = open(1).get();
        lines = reader.findViewById(R.id.lvPathList1);
        row = lines.getAdapter().getView(0, null, lines);
        assertEquals(View.GONE, row.findViewById(R.id.tvEnglishTranslation).getVisibility());
    }
}
