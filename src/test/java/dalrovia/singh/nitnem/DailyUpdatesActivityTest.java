/*
 * Robolectric tests of the daily updates screens, run against the server started before each test.
 * They cover the recycler list with its pictures, search, share and offline tap, the paged blog
 * list, and ReadDailyUpdatesActivity reached from either list. Fetches run on worker threads, so
 * the tests poll with TestSupport.waitUntil. The loaded helper tells which picture an ImageView
 * ended on by its bitmap width. Robolectric only records started activities, so each test builds
 * the reader itself from the recorded intent.
 */
package dalrovia.singh.nitnem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class DailyUpdatesActivityTest {
    @Before
    public void setUp() throws Exception {
        // The server is started before every test, so each screen fetches its data from it.
        TestSupport.startServer();
    }

    /** Picture widths: placeholder 64, daily_updates assets 48, served images 96. */
    static boolean loaded(ImageView iv, int width) {
        // Picasso delivers its results in batches on a 200 ms timer of the fake clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Both checks are needed because the placeholder is also a bitmap drawable; only its
        // width, 64 rather than 96, tells it apart. One call advances the fake clock by 100 ms, so
        // the 200 ms batch needs at least two calls.
        return iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == width;
    }

    /**
     * A depth-first search for the first TextView whose whole text equals the given text. It
     * returns null if none matches, and the tests use that to wait for a message to appear.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        // The loop condition also guards the cast, so a leaf view ends the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void listShowsUpdatesWithPicturesSearchesSharesAndOpensOneById() throws Exception {
        DailyUpdatesNewActivity screen = TestSupport.openFromMain("Daily Updates");
        RecyclerView list = screen.findViewById(R.id.rv1);
        // Waits for all 8 updates and for the loading dialog to close, so the list has settled
        // before rows are read.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 8 && !ShadowDialog.getLatestDialog().isShowing());
        // A row is made and bound by hand, which does not depend on the RecyclerView having laid
        // itself out.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 2);
        assertEquals("The founding of the Khalsa", ((TextView) row.itemView.findViewById(R.id.tvtitle)).getText().toString());
        assertEquals("Sikh History", ((TextView) row.itemView.findViewById(R.id.tvCategory)).getText().toString());
        // Width 48 shows that the category picture came from the app's assets and is not the
        // placeholder.
        TestSupport.waitUntil(() -> loaded(row.itemView.findViewById(R.id.ivLogo), 48));

        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_channel).getActionView();
        // Filter runs this on its worker: the rows shown change only when the result is published
        ReflectionHelpers.callInstanceMethod(((DailyUpdatesListAdapter) list.getAdapter()).getFilter(), "performFiltering", ClassParameter.from(CharSequence.class, "HISTORY"));
        // The count is still 8 because calling performFiltering alone computes a result without
        // changing the shown rows.
        assertEquals(8, list.getAdapter().getItemCount());
        search.setQuery("HISTORY", false);
        // The upper-case query still matches one update, so matching ignores case.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        search.setQuery("gurpurab", false);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        search.setQuery("", false);
        // An empty query brings back all 8 updates.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 8);

        shadowOf(screen).clickMenuItem(R.id.share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        // The started intent wraps the real share intent in EXTRA_INTENT, as a chooser does, and
        // that text carries the store link.
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));

        list.getAdapter().bindViewHolder(row, 1);
        row.itemView.findViewById(R.id.ll1).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReadDailyUpdatesActivity.class.getName(), open.getComponent().getClassName());
        // Position 1 opens the reader with id 2, so the id comes from the update itself, not from
        // its position.
        assertEquals(2, open.getIntExtra("id", 0));
        ReadDailyUpdatesActivity reader = Robolectric.buildActivity(ReadDailyUpdatesActivity.class, open).setup().get();
        TextView story = reader.findViewById(R.id.tvstory);
        // A width of 96 means a served image, so the fetch by id finished and its picture was
        // loaded.
        TestSupport.waitUntil(() -> loaded(reader.findViewById(R.id.iv), 96));
        assertEquals("Sangat gathers for the week of kirtan and langar before the gurpurab.", story.getText().toString());
        // The update's own title replaced the "Daily Updates" title that was set because no title
        // extra was passed.
        assertEquals("Gurpurab celebrations begin", reader.getSupportActionBar().getTitle().toString());
        // The receiver dismissed the reader's progress dialog once the update arrived.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void listFetchedWhileAwayShowsOnReturn() throws Exception {
        ActivityController<DailyUpdatesNewActivity> away = Robolectric.buildActivity(DailyUpdatesNewActivity.class);
        // The screen is created and then left stopped, so the fetch it started finishes while it
        // is away.
        TestSupport.joinWorkers(() -> away.create().start().resume().pause().stop());
        TestSupport.waitUntil(() -> true);
        // After restart and resume, the screen must show the 8 updates even though they arrived
        // while it was not resumed.
        away.restart().resume();
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(8, ((RecyclerView) away.get().findViewById(R.id.rv1)).getAdapter().getItemCount());
    }

    @Test
    public void offlineTapShowsRedSnackbarAndOpensNothing() throws Exception {
        DailyUpdatesNewActivity screen = TestSupport.openFromMain("Daily Updates");
        RecyclerView list = screen.findViewById(R.id.rv1);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 8);
        // With no active network, the screen's connectivity check sees the device as offline.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.ll1).performClick();
        TestSupport.waitUntil(() -> find(screen.getWindow().getDecorView(), "Check your internet connection.") != null);
        // The message's grandparent is taken as the Snackbar's bar, and its background must be
        // red, #B71C1C.
        View bar = (View) find(screen.getWindow().getDecorView(), "Check your internet connection.").getParent().getParent();
        assertEquals(Color.parseColor("#B71C1C"), ((ColorDrawable) bar.getBackground()).getColor());
        // Nothing was started, because the offline tap only shows the message.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void categoryPictures() {
        // The adapter is built with null arguments, so getImageName needs none of them.
        DailyUpdatesListAdapter a = new DailyUpdatesListAdapter(null, null, null);
        // Two different Gurmukhi titles under Hukamnama Sahib pick different pictures, and an
        // English title falls back to other_hukamnama.jpg.
        assertEquals("golden_temple_morning.jpg", a.getImageName("Hukamnama Sahib", "\u0a39\u0a41\u0a15\u0a2e\u0a28\u0a3e\u0a2e\u0a3e \u0a38\u0a4d\u0a30\u0a40 \u0a39\u0a30\u0a3f\u0a2e\u0a70\u0a26\u0a30 \u0a38\u0a3e\u0a39\u0a3f\u0a2c \u0a1c\u0a40"));
        assertEquals("golden_temple_evening.jpg", a.getImageName("Hukamnama Sahib", "\u0a38\u0a70\u0a27\u0a3f\u0a06 \u0a38\u0a4d\u0a30\u0a40 \u0a39\u0a30\u0a3f\u0a2e\u0a70\u0a26\u0a30 \u0a38\u0a3e\u0a39\u0a3f\u0a2c \u0a1c\u0a40"));
        assertEquals("other_hukamnama.jpg", a.getImageName("Hukamnama Sahib", "Hukamnama"));
        // These categories map to a picture whatever the title is, as the "x" titles show.
        assertEquals("maskeen_ji.jpg", a.getImageName("Katha Vichar - Maskeen Ji", "x"));
        assertEquals("nanakshahi_date.jpg", a.getImageName("Nanakshahi Date", "x"));
        assertEquals("", a.getImageName("sikh history", "x"));
    }

    @Test
    public void blogListPagesAppendsToLastPageRefreshesAndOpensPostById() throws Exception {
        DailyUpdatesActivity screen = TestSupport.openFromMain("Daily Updates Blog");
        ListView list = screen.findViewById(R.id.lv);
        // The first page holds 20 posts.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 20 && !ShadowDialog.getLatestDialog().isShowing());
        // Next loads the following page and appends it: 20 + 3 = 23 posts, so the last page is
        // short.
        TestSupport.joinWorkers(() -> screen.findViewById(R.id.next).performClick());
        list.layout(0, 0, 480, 800);
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 23 && !ShadowDialog.getLatestDialog().isShowing());
        // The order is newest first across both pages: Update 23 leads and Update 1 is last, at
        // index 22.
        assertEquals("Update 23: Evening kirtan", screen.items.get(0).title);
        assertEquals("Update 1: Welcome", screen.items.get(22).title);
        screen.findViewById(R.id.next).performClick();
        // Pressing Next past the last page only shows a toast.
        assertEquals("Already at last page", ShadowToast.getTextOfLatestToast());
        TestSupport.joinWorkers(() -> shadowOf(screen).clickMenuItem(R.id.refresh));
        list.layout(0, 0, 480, 800);
        // Refresh drops the appended page and shows the first 20 again, still with the newest
        // first.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 20 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Update 23: Evening kirtan", screen.items.get(0).title);

        // Tapping the first row opens the reader for that post. The reader must show the post's
        // text, its served picture and the row's title.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReadDailyUpdatesActivity.class.getName(), open.getComponent().getClassName());
        ReadDailyUpdatesActivity reader = Robolectric.buildActivity(ReadDailyUpdatesActivity.class, open).setup().get();
        TestSupport.waitUntil(() -> loaded(reader.findViewById(R.id.iv), 96));
        assertEquals("Evening kirtan will start one hour earlier this week.", ((TextView) reader.findViewById(R.id.tvstory)).getText().toString());
        assertEquals("Update 23: Evening kirtan", reader.getSupportActionBar().getTitle().toString());
    }
}
