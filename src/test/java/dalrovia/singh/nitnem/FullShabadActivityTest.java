/*
 * Exercises FullShabadActivity, reached by searching "vaaje" from the main menu and tapping the
 * first result, which opens the two lines of shabad 3. The tests check the header and the layers
 * shown for each line, and the highlight on the searched line. They also cover the translation
 * switches saved in default shared preferences, a refresh refused while one is pending, and a
 * failed fetch that closes the screen. The rest covers the text built for menu and long-press
 * sharing and adding the shabad to the favourites table. openShabad builds a new activity each
 * time, so preferences committed between two calls change what the second one shows.
 */
package dalrovia.singh.nitnem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FullShabadActivityTest {
    /**
     * G1 and G2 are the shabad's two lines in Unicode Gurmukhi, and E1 and E2 their English
     * translations; the expected shared texts are built from them.
     */
    static final String G1 = "ਸੋ ਦਰੁ ਕੇਹਾ ਸੋ ਘਰੁ ਕੇਹਾ ਜਿਤੁ ਬਹਿ ਸਰਬ ਸਮਾਲੇ ॥", G2 = "ਵਾਜੇ ਨਾਦ ਅਨੇਕ ਅਸੰਖਾ ਕੇਤੇ ਵਾਵਣਹਾਰੇ ॥";
    static final String E1 = "What is that door, what is that home, where You sit and care for all?",
            E2 = "Countless instruments sound there, and many are the players";
    /**
     * Every menu share is framed by HEAD and TAIL; the long-press share uses its own header and
     * footer.
     */
    static final String HEAD = "ਆਸਾ, ਗੁਰੂ ਨਾਨਕ ਦੇਵ ਜੀ\nਸ੍ਰੀ ਗੁਰੂ ਗ੍ਰੰਥ ਸਾਹਿਬ ਜੀ, ਅੰਗ-8\n---\n";
    static final String TAIL = "\n---\nShared via : \nSikhism Android App\nhttps://play.google.com/store/apps/details?id=com.example.sikhism";

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /** Searches "vaaje" from the main menu, taps the hit (2nd line of shabad 3) and waits for the shabad. */
    static FullShabadActivity openShabad() throws Exception {
        SearchShabadActivity search = TestSupport.openFromMain("Search Shabad");
        ListView results = SearchShabadActivityTest.search(search, "vaaje");
        results.performItemClick(null, 0, 0);
        FullShabadActivity a = Robolectric.buildActivity(FullShabadActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        ListView lv = a.findViewById(R.id.lvFullShabad);
        // The lines arrive from a background fetch, so two list children mean both lines are bound
        // and can be read.
        TestSupport.waitUntil(() -> lv.getChildCount() == 2);
        return a;
    }

    static View row(FullShabadActivity a, int i, int id) {
        // Only rows already laid out as children can be reached, which is why openShabad waits for
        // the child count first.
        return ((ListView) a.findViewById(R.id.lvFullShabad)).getChildAt(i).findViewById(id);
    }

    static String shared(FullShabadActivity a, boolean paragraph) throws Exception {
        // One fake text/plain ACTION_SEND target is registered so the app's own chooser lists a
        // single app, which clickOnItem(0) then picks.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.example.chat";
        ri.activityInfo.name = "com.example.chat.Send";
        ri.nonLocalizedLabel = "Chat";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), ri);
        shadowOf(a).clickMenuItem(R.id.share);
        Dialog options = ShadowDialog.getLatestDialog();
        // rbpara selects paragraph form and rbline line form; btok confirms the choice.
        options.findViewById(paragraph ? R.id.rbpara : R.id.rbline).performClick();
        options.findViewById(R.id.btok).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent sent = shadowOf(a).getNextStartedActivity();
        // The sent intent is aimed straight at the picked package rather than going through the
        // system chooser.
        assertEquals("com.example.chat", sent.getPackage());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void showsHeaderLinesLayersAndHighlightsTheSearchedLine() throws Exception {
        FullShabadActivity a = openShabad();
        assertEquals("Awsw - gurU nwnk dyv jI - AMg 8 (sRI gurU gRMQ swihb jI)",
                ((TextView) a.findViewById(R.id.tvinfo)).getText().toString());
        assertEquals("so dru kyhw so Gru kyhw ijqu bih srb smwly ]", ((TextView) row(a, 0, R.id.tvGurmukhi)).getText().toString());
        assertEquals("auh dr qy Gr ikho ijhw hY", ((TextView) row(a, 0, R.id.tvPunjabi)).getText().toString());
        // With default preferences the Punjabi layer is shown and the English layer is hidden.
        assertEquals(View.VISIBLE, row(a, 0, R.id.tvPunjabi).getVisibility());
        assertEquals(View.GONE, row(a, 0, R.id.tvEnglish).getVisibility());
        int yellow = a.getResources().getColor(R.color.searchedShabad);
        // Only row 1, the line that matched the search, gets a ColorDrawable in the searchedShabad
        // colour; row 0 keeps a background of another type.
        assertFalse(((ListView) a.findViewById(R.id.lvFullShabad)).getChildAt(0).getBackground() instanceof ColorDrawable);
        assertEquals(yellow, ((ColorDrawable) ((ListView) a.findViewById(R.id.lvFullShabad)).getChildAt(1).getBackground()).getColor());
    }

    @Test
    public void translationSwitchesRedrawAtOnceAndOkSavesThem() throws Exception {
        FullShabadActivity a = openShabad();
        shadowOf(a).clickMenuItem(R.id.translation);
        Dialog d = ShadowDialog.getLatestDialog();
        ((Switch) d.findViewById(R.id.switch5)).setChecked(true);
        ((Switch) d.findViewById(R.id.switch1)).setChecked(false);
        // The switches redraw the list as soon as they are toggled, before OK is pressed.
        TestSupport.waitUntil(() -> row(a, 1, R.id.tvEnglish).getVisibility() == View.VISIBLE);
        assertEquals(E2, ((TextView) row(a, 1, R.id.tvEnglish)).getText().toString());
        assertEquals(View.GONE, row(a, 1, R.id.tvPunjabi).getVisibility());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        // Nothing is written while the dialog is open; OK saves flag5 true and flag1 false, then
        // dismisses the dialog.
        assertFalse(prefs.contains("flag5"));
        d.findViewById(R.id.btOK).performClick();
        assertTrue(prefs.getBoolean("flag5", false));
        assertFalse(prefs.getBoolean("flag1", true));
        assertFalse(d.isShowing());
    }

    @Test
    public void refreshRefetchesAndRefusesWhileOneRuns() throws Exception {
        FullShabadActivity a = openShabad();
        // The first line object is kept so that a refused refresh can be shown not to replace the
        // list.
        Object first = a.shabads.get(0);
        TestSupport.joinWorkers(() -> shadowOf(a).clickMenuItem(R.id.refresh));
        // the worker has ended, but until the UI thread runs the fetch holds and the lines shown stay
        shadowOf(a).clickMenuItem(R.id.refresh);
        assertEquals("Alreay fetching, please wait", ShadowToast.getTextOfLatestToast());
        assertSame(first, a.shabads.get(0));
        // Once the UI thread delivers the pending result, isFetching clears and the list again
        // holds two lines.
        TestSupport.waitUntil(() -> !a.isFetching);
        ListView lv = a.findViewById(R.id.lvFullShabad);
        assertEquals(2, lv.getAdapter().getCount());
    }

    @Test
    public void failedFetchToastsAndCloses() throws Exception {
        // With an id that has no data, the activity must show a toast and finish on its own, with
        // no user action.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullShabadActivity.class)
                .putExtra("shabadid", "999").putExtra("shabad", "x").putExtra("pageno", 1);
        FullShabadActivity a = Robolectric.buildActivity(FullShabadActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> a.isFinishing());
        assertEquals("Network Problem, Try Again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareLineAndParagraphFollowTheLayers() throws Exception {
        FullShabadActivity a = openShabad();
        // In line form, each Gurmukhi line is followed by its enabled layers, with blank lines
        // between them. In paragraph form, all Gurmukhi lines are joined with trailing spaces,
        // each layer is joined the same way, and the layers are separated by blank lines.
        assertEquals(HEAD + G1 + "\n\nਉਹ ਦਰ ਤੇ ਘਰ ਕਿਹੋ ਜਿਹਾ ਹੈ\n\n" + G2 + "\n\nਅਣਗਿਣਤ ਵਾਜੇ ਵੱਜਦੇ ਹਨ" + TAIL, shared(a, false));
        assertEquals(HEAD + G1 + " " + G2 + " \n\nਉਹ ਦਰ ਤੇ ਘਰ ਕਿਹੋ ਜਿਹਾ ਹੈ ਅਣਗਿਣਤ ਵਾਜੇ ਵੱਜਦੇ ਹਨ" + TAIL, shared(a, true));

        // The new flags (flag1 off, flag4 and flag5 on) replace the Punjabi layer with the t1/t2
        // layer and English. commit writes them before the second openShabad builds its activity.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("flag1", false)
                .putBoolean("flag4", true).putBoolean("flag5", true).commit();
        FullShabadActivity b = openShabad();
        String t1 = "so dar kehaa so ghar kehaa jit beh sarab samaale ||", t2 = "vaaje naad anek asa(n)khaa kete vaavanahaare ||";
        assertEquals(HEAD + G1 + "\n\n" + t1 + "\n" + E1 + "\n\n" + G2 + "\n\n" + t2 + "\n" + E2 + TAIL, shared(b, false));
        assertEquals(HEAD + G1 + " " + G2 + " \n\n" + t1 + " " + t2 + " \n\n" + E1 + " " + E2 + TAIL, shared(b, true));
    }

    @Test
    public void longPressSharesOneLine() throws Exception {
        FullShabadActivity a = openShabad();
        ListView lv = a.findViewById(R.id.lvFullShabad);
        // A long press on row 1 opens a context dialog whose first item shares that single line
        // through a system ACTION_CHOOSER.
        lv.showContextMenuForChild(lv.getChildAt(1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The English translation is expected here even though the English switch is at its
        // default of hidden.
        assertEquals("ਆਸਾ, ਗੁਰੂ ਨਾਨਕ ਦੇਵ ਜੀ\nਅੰਗ-8, ਸ੍ਰੀ ਗੁਰੂ ਗ੍ਰੰਥ ਸਾਹਿਬ ਜੀ\n\n" + G2 + "\n\nਅਣਗਿਣਤ ਵਾਜੇ ਵੱਜਦੇ ਹਨ\n\n" + E2
                + "\n\nThis shabad is shared via : \n*Sikhism Android App*\nhttps://play.google.com/store/apps/details?id=com.example.sikhism",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void starOnANewInstallAddsTheShabadToFavouritesOnceAndNitnemAudioStillLists() throws Exception {
        // a new install: no database yet when the app starts
        new File(NitnemAudioActivity.DB_PATH + NitnemAudioActivity.DB_NAME).delete();
        RuntimeEnvironment.getApplication().onCreate();

        FullShabadActivity a = openShabad();
        shadowOf(a).clickMenuItem(R.id.fav);
        assertEquals("Added successfully in favourite list", ShadowToast.getTextOfLatestToast());
        // The row is read straight from the database file named by NitnemAudioActivity, checking
        // page 8, the line, the writer and the source.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(NitnemAudioActivity.DB_PATH + NitnemAudioActivity.DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        Cursor c = db.rawQuery("SELECT page_no, shabad, writer, source FROM fav WHERE shabad_id=3", null);
        assertTrue(c.moveToFirst());
        assertEquals(8, c.getInt(0));
        assertEquals("vwjy nwd Anyk AsMKw kyqy vwvxhwry ]", c.getString(1));
        assertEquals("gurU nwnk dyv jI", c.getString(2));
        assertEquals("sRI gurU gRMQ swihb jI", c.getString(3));
        c.close();
        // A second star finds shabad_id 3 already present and does not insert it again.
        shadowOf(a).clickMenuItem(R.id.fav);
        assertEquals("Already in favourite list", ShadowToast.getTextOfLatestToast());
        // Removing the row puts the table back, and the audio list must still show six entries
        // from the same database.
        db.delete("fav", "shabad_id=?", new String[]{"3"});
        db.close();
        NitnemAudioActivity audio = TestSupport.openFromMain("Nitnem Audio");
        assertEquals(6, audio.pathList.getAdapter().getCount());
    }
}
