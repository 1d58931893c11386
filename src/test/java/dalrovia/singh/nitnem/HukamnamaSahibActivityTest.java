/*
 * Drives HukamnamaSahibActivity against the responses served after TestSupport.startServer. It
 * covers today's hukamnama on open, dates picked from the calendar, refresh and its refusal
 * mid-fetch, and an offline start. It also covers section toggles kept in preferences, text and
 * image sharing, the audio and video buttons, display settings applied on resume, and parsing of
 * incomplete JSON. Most tests call open() and then fetchDate, and both wait until fetching is
 * false and the progress dialog is gone, so assertions read a settled screen. Dialogs are found
 * through ShadowDialog's latest dialog, so each lookup must come right after the click that shows
 * it.
 */
package dalrovia.singh.nitnem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;

@RunWith(RobolectricTestRunner.class)
public class HukamnamaSahibActivityTest {
    /**
     * The full date header for 2 January 2025, with its fields separated by runs of five spaces.
     */
    static final String DAY2 = "January 2, 2025 - Thursday     Sri Guru Granth Sahib Ji (Ang - 917)     Guru Amar Das Ji     Raag Raamkalee";
    HukamnamaSahibActivity a;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    void open() throws Exception {
        a = TestSupport.openFromMain("Hukamnama Sahib");
        // Both conditions are needed: fetching can clear before the progress dialog is dismissed
        // on the UI thread.
        TestSupport.waitUntil(() -> !a.fetching && !a.progressDialog.isShowing());
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    void pickDate(int y, int m, int d) {
        // The latest dialog must be the date picker, so callers open it first through the calendar
        // menu item or audio option 1.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is 0-based, so (2025, 0, 2) is 2 January 2025 and (2024, 11, 31) is 31
        // December 2024.
        picker.updateDate(y, m, d);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posts there before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void fetchDate(int y, int m, int d) throws Exception {
        shadowOf(a).clickMenuItem(R.id.calendar);
        pickDate(y, m, d);
        TestSupport.waitUntil(() -> !a.fetching && !a.progressDialog.isShowing());
    }

    static String font(TextView v) {
        // Reads the family name Robolectric recorded when the typeface was created, so asset font
        // names can be matched by substring.
        return ((ShadowTypeface) Shadow.extract(v.getTypeface())).getFontDescription().familyName;
    }

    @Test
    public void opensWithTodaysHukamnamaInAkharFonts() throws Exception {
        open();
        LocalDate now = LocalDate.now();
        // Only the start is compared, built from English names, for example "January 2, 2025 -
        // Thursday"; more fields follow in the view.
        assertTrue(text(R.id.tvDateGregorian).startsWith(now.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " "
                + now.getDayOfMonth() + ", " + now.getYear() + " - " + now.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH)));
        for (int id : new int[]{R.id.tvGurmukhi, R.id.tvPunjabi, R.id.tvEnglish, R.id.tvLarivaar}) {
            assertTrue(text(id).contains("\n"));
            // Each section must have several lines and contain only ASCII characters.
            assertTrue(text(id).chars().allMatch(c -> c < 128));
        }
        assertTrue(font(a.findViewById(R.id.tvGurmukhi)).contains("WebAkharThick"));
        assertTrue(font(a.findViewById(R.id.tvLarivaar)).contains("WebAkharThick"));
    }

    @Test
    public void offlineToastsAndCloses() throws Exception {
        // With no active network the activity must show a toast and finish at once.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        a = TestSupport.openFromMain("Hukamnama Sahib");
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void calendarFetchesPickedDateAndDateWithoutDataToastsAndFrees() throws Exception {
        open();
        fetchDate(2025, 0, 2);
        assertEquals(DAY2, text(R.id.tvDateGregorian));
        assertEquals("AnMdu BieAw myrI mwey siqgurU mY pwieAw ]\nsiqguru q pwieAw shj syqI min vjIAw vwDweIAw ]", text(R.id.tvGurmukhi));
        // The larivaar view has the words of the line run together.
        assertTrue(text(R.id.tvLarivaar).startsWith("AnMduBieAwmyrImweysiqgurUmYpwieAw]\n"));
        // A date with no data shows a toast, dismisses the dialog and leaves fetching cleared, so
        // a later refresh can still start and show the dialog.
        fetchDate(2024, 11, 31);
        assertEquals("Server problem, Try again", ShadowToast.getTextOfLatestToast());
        assertFalse(a.progressDialog.isShowing());
        shadowOf(a).clickMenuItem(R.id.refresh);
        assertTrue(a.progressDialog.isShowing());
        TestSupport.waitUntil(() -> !a.fetching);
    }

    @Test
    public void refreshFetchesTodayAgainAndASecondFetchIsRefused() throws Exception {
        open();
        String today = text(R.id.tvDateGregorian);
        fetchDate(2025, 0, 2);
        shadowOf(a).clickMenuItem(R.id.refresh);
        // The loop waits up to 10 s for the fetch to start, not end, so the second refresh lands
        // while fetching is true.
        long end = System.currentTimeMillis() + 10000;
        while (!a.fetching && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        shadowOf(a).clickMenuItem(R.id.refresh);
        assertEquals("Already Fetching", ShadowToast.getTextOfLatestToast());
        TestSupport.waitUntil(() -> !a.fetching && !a.progressDialog.isShowing());
        // Refresh fetches today again, not the last picked date.
        assertEquals(today, text(R.id.tvDateGregorian));
    }

    @Test
    public void translationOptionsHideSectionsAndAreSaved() throws Exception {
        open();
        shadowOf(a).clickMenuItem(R.id.translation_options);
        Dialog d = ShadowDialog.getLatestDialog();
        ((CheckBox) d.findViewById(R.id.cb_english_translation)).setChecked(false);
        ((CheckBox) d.findViewById(R.id.cb_lariwar)).setChecked(false);
        d.findViewById(R.id.btOK).performClick();
        assertTrue(a.findViewById(R.id.tvPunjabi).isShown() && a.findViewById(R.id.tvTitlePunjabi).isShown());
        for (int id : new int[]{R.id.tvEnglish, R.id.tvTitleEnglish, R.id.tvLarivaar, R.id.tvTitleLarivaar}) {
            assertFalse(a.findViewById(id).isShown());
        }
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("hukam_lar", true));
        // The hidden state must survive a new fetch and come back as the unticked box when the
        // dialog reopens.
        fetchDate(2025, 0, 2);
        assertFalse(a.findViewById(R.id.tvEnglish).isShown());
        shadowOf(a).clickMenuItem(R.id.translation_options);
        assertFalse(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.cb_english_translation)).isChecked());
    }

    String shareText() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // One fake text/plain target makes the app's own chooser list exactly "Notes", and picking
        // it aims the intent at that package.
        ResolveInfo app = new ResolveInfo();
        app.nonLocalizedLabel = "Notes";
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "org.example.notes";
        app.activityInfo.name = "org.example.notes.Share";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(send, app);
        a.findViewById(R.id.bt2).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"Notes"}, shadowOf(chooser).getItems());
        shadowOf(chooser).clickOnItem(0);
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals("org.example.notes", sent.getPackage());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shareTextGoesToThePickedAppWithEverySection() throws Exception {
        open();
        fetchDate(2025, 0, 2);
        String t = shareText();
        // Each assertion looks for one section's fragment, so the test checks that the sections
        // are present but not their order.
        assertTrue(t.contains("2 \u0a1c\u0a28\u0a35\u0a30\u0a40 2025, "));
        assertTrue(t.contains("\u0a05\u0a70\u0a17-917\n\u0a30\u0a3e\u0a2e\u0a15\u0a32\u0a40 - \u0a17\u0a41\u0a30\u0a42 \u0a05\u0a2e\u0a30\u0a26\u0a3e\u0a38 \u0a1c\u0a40"));
        assertTrue(t.contains("\n\n\u0a05\u0a28\u0a70\u0a26\u0a41 \u0a2d\u0a07\u0a06"));
        assertTrue(t.contains("\n\u0a39\u0a47 \u0a2e\u0a3e\u0a02, "));
        assertTrue(t.contains("\n\nI am in bliss"));
        assertTrue(t.contains("\n\n\u0a05\u0a28\u0a70\u0a26\u0a41\u0a2d\u0a07\u0a06"));
    }

    @Test
    public void shareTextAfterAFailedDateSharesTheHukamnamaShown() throws Exception {
        open();
        fetchDate(2025, 0, 2);
        fetchDate(2024, 11, 31);
        assertEquals("Server problem, Try again", ShadowToast.getTextOfLatestToast());
        // After a failed date, sharing still uses the hukamnama from the last successful fetch,
        // the one for 2 January 2025.
        assertTrue(shareText().contains("2 \u0a1c\u0a28\u0a35\u0a30\u0a40 2025, "));
    }

    @Test
    public void shareTextLeavesOutTheSectionsTurnedOff() throws Exception {
        // With hukam_pun and hukam_lar off before open, those sections are left out of the shared
        // text while English stays.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("hukam_pun", false).putBoolean("hukam_lar", false).commit();
        open();
        fetchDate(2025, 0, 2);
        String t = shareText();
        assertTrue(t.contains("\n\nI am in bliss"));
        assertFalse(t.contains("\u0a39\u0a47 \u0a2e\u0a3e\u0a02, "));
        assertFalse(t.contains("\u0a05\u0a28\u0a70\u0a26\u0a41\u0a2d\u0a07\u0a06"));
    }

    /**
     * Each named checkbox is toggled before ok. With none toggled the default selection applies,
     * which gives one image.
     */
    Intent shareImage(int... boxes) {
        a.findViewById(R.id.bt3).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        for (int box : boxes) {
            ((CheckBox) d.findViewById(box)).toggle();
        }
        d.findViewById(R.id.ok).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    void assertPng(Uri uri, String name) throws Exception {
        assertEquals("content://dalrovia.singh.nitnem.provider/external_cache/" + name, uri.toString());
        byte[] png = Files.readAllBytes(new File(a.getExternalCacheDir(), name).toPath());
        // The files are named .jpg, but their first four bytes must be the PNG signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
    }

    @Test
    public void shareImageAsksPermissionThenSharesOnePngPerTickedOption() throws Exception {
        open();
        a.findViewById(R.id.bt3).performClick();
        // The first click only requests storage permissions. clearNextStartedActivities drops
        // anything it started before the permissions are granted.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf(a).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent one = shareImage();
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertPng(one.getParcelableExtra(Intent.EXTRA_STREAM), "1.jpg");
        // Toggling rb2 to rb4 ticks all four options, giving ACTION_SEND_MULTIPLE with 1.jpg to
        // 4.jpg in order.
        Intent many = shareImage(R.id.rb2, R.id.rb3, R.id.rb4);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, many.getAction());
        ArrayList<Uri> uris = many.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(4, uris.size());
        for (int i = 0; i < 4; i++) {
            assertPng(uris.get(i), (i + 1) + ".jpg");
        }
    }

    Intent audio(int option) {
        a.findViewById(R.id.bt1).performClick();
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        // The row view is built by the adapter so the click listener receives a real item view.
        lv.performItemClick(lv.getAdapter().getView(option, null, lv), option, option);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void audioOptionsStartThePlayerAndOldAudioUrlIsThePickedDdMMyy() throws Exception {
        open();
        String[][] expected = {{"http://old.sgpc.net/hukumnama/jpeg%20hukamnama/hukamnama.mp3?_=1", "Today's Hukamnama Sahib"},
                {"http://old.sgpc.net/hukumnama/jpeg%20hukamnama/katha.mp3?_=1", "Hukamnama Sahib Katha"},
                {"http://old.sgpc.net/audio/Sangrandhukamna.mp3", "Sangrand Hukamnama Sahib"}};
        // Options 0, 2 and 3 start PlayerActivity directly, while option 1 opens a date picker and
        // starts nothing, which the assertNull below relies on.
        int[] options = {0, 2, 3};
        for (int i = 0; i < 3; i++) {
            Intent player = audio(options[i]);
            assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
            assertEquals(expected[i][0], player.getStringExtra("url"));
            assertEquals(expected[i][1], player.getStringExtra("title"));
            assertEquals("Sachkhand Sri Harmandir Sahib, Amritsar", player.getStringExtra("desc"));
            assertEquals("hukamnama", player.getStringExtra("from"));
        }
        assertNull(audio(1));
        pickDate(2019, 2, 5);
        Intent old = shadowOf(a).getNextStartedActivity();
        // The picked date becomes ddMMyy in the file name: 5 March 2019 (month index 2) gives
        // 050319, and 15 November 2021 (month 10) gives 151121.
        assertEquals("http://old.sgpc.net/audio/SGPCNET050319.mp3", old.getStringExtra("url"));
        assertEquals("Old Hukamnama Sahib", old.getStringExtra("title"));
        assertEquals("Sri Harmandir Sahib, Amritsar (Mar 5, 2019)", old.getStringExtra("desc"));
        assertEquals("hukamnama", old.getStringExtra("from"));
        audio(1);
        pickDate(2021, 10, 15);
        assertEquals("http://old.sgpc.net/audio/SGPCNET151121.mp3", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void videoButtonOpensTheSikhVideosList() throws Exception {
        open();
        a.findViewById(R.id.btHukamnamaVideo).performClick();
        Intent videos = shadowOf(a).getNextStartedActivity();
        assertEquals("PLsikhVideos", videos.getStringExtra("list_id"));
        // The started intent is replayed into VideosListActivity, which must fill its list from
        // the served data.
        VideosListActivity list = Robolectric.buildActivity(VideosListActivity.class, videos).setup().get();
        ListView lv = list.findViewById(R.id.lvVideos);
        TestSupport.waitUntil(() -> lv.getAdapter().getCount() > 0);
    }

    @Test
    public void settingsFontSizeStyleAndNightModeApplyOnResume() throws Exception {
        // The controller is kept so that the same activity can be paused and resumed after the
        // settings change.
        ActivityController<HukamnamaSahibActivity> c = Robolectric.buildActivity(HukamnamaSahibActivity.class,
                TestSupport.tapMainMenu("Hukamnama Sahib")).setup();
        a = c.get();
        TestSupport.waitUntil(() -> !a.fetching);
        TextView gurmukhi = a.findViewById(R.id.tvGurmukhi), english = a.findViewById(R.id.tvEnglish);
        assertEquals(Color.BLACK, gurmukhi.getCurrentTextColor());
        shadowOf(a).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(a).getNextStartedActivity();
        // The preferences are changed on SettingsActivity's own preference objects; the activity
        // must pick them up on resume.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ((ListPreference) settings.findPreference("hukamnama_font_size")).setValue("30");
        ((CheckBoxPreference) settings.findPreference("hukamnama_font_style")).setChecked(false);
        ((CheckBoxPreference) settings.findPreference("hukamnama_night_mode")).setChecked(true);
        c.pause().resume();
        // A font size of "30" must become 30 times the display density in pixels.
        assertEquals(30 * a.getResources().getDisplayMetrics().density, gurmukhi.getTextSize(), 0.01);
        // Unticking font style switches Gurmukhi to the slim font in bold, while English keeps a
        // normal or default typeface.
        assertTrue(font(gurmukhi).contains("WebAkharSlim") && gurmukhi.getTypeface().getStyle() == Typeface.BOLD);
        assertTrue(english.getTypeface() == null || english.getTypeface().getStyle() == Typeface.NORMAL);
        int fg = a.getResources().getColor(R.color.nightmode_fg);
        for (int id : new int[]{R.id.tvGurmukhi, R.id.tvPunjabi, R.id.tvEnglish, R.id.tvLarivaar,
                R.id.tvTitlePunjabi, R.id.tvTitleEnglish, R.id.tvTitleLarivaar}) {
            assertEquals(fg, ((TextView) a.findViewById(id)).getCurrentTextColor());
        }
        assertEquals(a.getResources().getColor(R.color.nightmode_bg),
                ((ColorDrawable) a.findViewById(R.id.llmain).getBackground()).getColor());
    }

    @Test
    public void partialResponseKeepsWhatParsedAndTheLinesAligned() throws Exception {
        open();
        String body;
        try (Scanner s = new Scanner(new URL("http://localhost/gurbani/hukamnama/2025/1/2").openStream(), "UTF-8")) {
            // The "\\A" delimiter makes next() return the whole stream as one token, the raw JSON
            // for 2 January 2025.
            body = s.useDelimiter("\\A").next();
        }
        JSONObject noInfo = new JSONObject(body);
        noInfo.remove("hukamnamainfo");
        // JobNew is an inner class bound to this activity, and calling parseResponse directly
        // tests incomplete input without the network.
        HukamnamaSahibActivity.JobNew job = a.new JobNew("x");
        job.parseResponse(new StringBuffer(noInfo.toString()));
        // Without hukamnamainfo, the date still parses, info.page stays 0 and no Gurmukhi lines
        // are kept.
        assertEquals(2, job.date.gregorianDate);
        assertEquals(0, job.info.page);
        assertEquals(0, job.hukamnama.gurmukhiLines.size());
        JSONObject brokenLine = new JSONObject(body);
        // Removing larivaar from the second line leaves one entry in each of the three line lists,
        // so they stay the same length and aligned by index.
        brokenLine.getJSONArray("hukamnama").getJSONObject(1).getJSONObject("line").remove("larivaar");
        job = a.new JobNew("x");
        job.parseResponse(new StringBuffer(brokenLine.toString()));
        assertEquals(917, job.info.page);
        assertEquals(1, job.hukamnama.gurmukhiLines.size());
        assertEquals(1, job.hukamnama.larivaarLines.size());
        assertEquals(1, job.hukamnama.translationLines.size());
    }
}
