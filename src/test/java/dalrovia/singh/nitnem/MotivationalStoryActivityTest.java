/*
 * Drives MotivationalStoryActivity, a list screen that serves several menu sections, and the
 * reader screens it opens. Each section's list must fill to a known row count, and a tapped row
 * must start the right reader with that post's title. Readers must show text and image, split
 * articles into cards, page through posts, and close with a toast when a post is missing. The
 * helpers are used in order: waitForList waits until loading has finished, then open taps a row
 * and turns the captured intent into a live activity. Expected texts are matched exactly, so they
 * must agree with the posts the server returns.
 */
package dalrovia.singh.nitnem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MotivationalStoryActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Polls until the adapter holds exactly count rows and the newest dialog is no longer showing.
     * Waiting on both conditions means later reads happen only after loading has ended.
     * getLatestDialog must return a dialog here, so a dialog is expected to have been shown first.
     */
    static void waitForList(MotivationalStoryActivity screen, int count) throws Exception {
        ListView list = screen.findViewById(R.id.lv);
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == count && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps that row of the list and opens the screen it starts. */
    static Activity open(MotivationalStoryActivity screen, int row, Class<?> reader, String title) {
        ((ListView) screen.findViewById(R.id.lv)).performItemClick(null, row, row);
        // performItemClick only records the start. The intent is read back from the shadow and
        // checked for its reader class and title extra, then used to build and set up that reader.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(reader.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
        return Robolectric.buildActivity(reader.asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void eachSectionListsItsBlogAndItsReaderShowsThePost() throws Exception {
        // Each row holds the menu label, the expected row count, the reader class, the title of
        // row 0, and the full text that reader must show.
        Object[][] sections = {
                {"Motivational Stories", 3, ReadMotivationalStoryActivity.class, "The patient farmer", "A farmer planted seeds and waited through the dry weeks. He kept watering the field each morning, and when the rain came his field was the first to turn green."},
                {"Sikh Stories", 5, ReadSikhStoryActivity.class, "Bhai Ghanaiya Ji", "Bhai Ghanaiya Ji gave water to every wounded soldier on the field, friend or foe, for he saw the same light in all."},
                {"Sant Maskeen Ji", 4, ReadSantMaskeenJiActivity.class, "On the mind", "The mind is like water; still, it shows the sky."},
                {"Sikh Gurdwaras", 3, DetailSikhGurdwaraActivity.class, "Gurdwara Bangla Sahib", "Gurdwara Bangla Sahib in Delhi is known for its sarovar."}};
        for (Object[] s : sections) {
            MotivationalStoryActivity screen = TestSupport.openFromMain((String) s[0]);
            waitForList(screen, (Integer) s[1]);
            // All four sections open the same activity class, so the action bar title is what
            // proves each one was opened for its own section.
            assertEquals(s[0], screen.getSupportActionBar().getTitle().toString());
            Activity reader = open(screen, 0, (Class<?>) s[2], (String) s[3]);
            // Waits for the header image through the shared check in DailyUpdatesActivityTest
            // before the story text is compared.
            TestSupport.waitUntil(() -> DailyUpdatesActivityTest.loaded(reader.findViewById(R.id.iv), 96));
            assertEquals((String) s[0], s[4], ((TextView) reader.findViewById(R.id.tvstory)).getText().toString());
        }
    }

    @Test
    public void articlesOpenAsCardsSplitAtTildeAndHash() throws Exception {
        MotivationalStoryActivity screen = TestSupport.openFromMain("Sikh Articles");
        waitForList(screen, 2);
        Activity reader = open(screen, 0, ReadSikhHistoryCardsActivity.class, "Anandpur Sahib");
        RecyclerView cards = reader.findViewById(R.id.recycler_view);
        // The article is expected to become three cards. Card 1 keeps "#2" inside its text, which
        // the assertion below checks word for word.
        TestSupport.waitUntil(() -> cards.getAdapter().getItemCount() == 3);
        // Creating and binding a holder directly reads card 1 without having to lay out the
        // RecyclerView.
        RecyclerView.ViewHolder card = cards.getAdapter().createViewHolder(cards, 0);
        cards.getAdapter().bindViewHolder(card, 1);
        assertEquals("The Khalsa was revealed here in 1699. Takht #2.", ((TextView) card.itemView.findViewById(R.id.tv_data)).getText().toString());
        TestSupport.waitUntil(() -> DailyUpdatesActivityTest.loaded(card.itemView.findViewById(R.id.iv_img), 96));
        ((ReadSikhHistoryCardsActivity) reader).postId = "4102";
        // postId now points at post 4102, and refresh is clicked inside TestSupport.joinWorkers.
        // Right after, the old three cards are still in place, and the post's two cards appear
        // only when polled for.
        TestSupport.joinWorkers(() -> shadowOf(reader).clickMenuItem(R.id.refresh));
        assertEquals(3, cards.getAdapter().getItemCount());
        TestSupport.waitUntil(() -> cards.getAdapter().getItemCount() == 2);
    }

    @Test
    public void postWithoutImageurlShowsWholeTextAndNoPicture() throws Exception {
        MotivationalStoryActivity screen = TestSupport.openFromMain("Motivational Stories");
        waitForList(screen, 3);
        Activity reader = open(screen, 1, ReadMotivationalStoryActivity.class, "Two buckets");
        TextView story = reader.findViewById(R.id.tvstory);
        TestSupport.waitUntil(() -> story.getText().length() > 0);
        assertEquals("One bucket was always full, the other always cracked. The cracked one watered the flowers along the path without knowing it.", story.getText().toString());
        // A post with no imageurl leaves the image view without any drawable, while its whole text
        // still fills tvstory.
        assertNull(((ImageView) reader.findViewById(R.id.iv)).getDrawable());
    }

    @Test
    public void missingPostToastsAndCloses() throws Exception {
        Class<?>[] readers = {ReadSikhStoryActivity.class, ReadSantMaskeenJiActivity.class, DetailSikhGurdwaraActivity.class, ReadSikhHistoryCardsActivity.class};
        for (Class<?> reader : readers) {
            // Clearing toasts first keeps a toast from the previous reader from passing this
            // reader's check.
            ShadowToast.reset();
            // Post id 9999 is the missing post, so every reader type must finish itself and show
            // the connection toast.
            Intent intent = new Intent().putExtra("title", "x").putExtra("postid", "9999");
            Activity screen = Robolectric.buildActivity(reader.asSubclass(Activity.class), intent).setup().get();
            TestSupport.waitUntil(() -> screen.isFinishing());
            assertEquals(reader.getName(), "Connection problem. Please try again later", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void nextAppendsPagesUntilTheLastAndRefreshReloadsPageOne() throws Exception {
        ActivityController<MotivationalStoryActivity> controller = Robolectric.buildActivity(MotivationalStoryActivity.class);
        // blogId is set on the controller's activity before setup, so it is already in place when
        // the activity is created and loads.
        controller.get().blogId = "4660049087847820697";
        MotivationalStoryActivity screen = controller.setup().get();
        waitForList(screen, 20);
        // The first page gives 20 posts; next must append the remaining 3, giving 23.
        TestSupport.joinWorkers(() -> screen.findViewById(R.id.next).performClick());
        ((ListView) screen.findViewById(R.id.lv)).layout(0, 0, 480, 800);
        waitForList(screen, 23);
        // Row 0 is update 23 and row 22 is update 1, so the posts run newest first and the
        // appended page follows the first page.
        assertEquals("Update 23: Evening kirtan", screen.storyItems.get(0).title);
        assertEquals("Update 1: Welcome", screen.storyItems.get(22).title);
        // There is no further page, so next only shows a toast.
        screen.findViewById(R.id.next).performClick();
        assertEquals("Already at last page", ShadowToast.getTextOfLatestToast());
        // Refresh drops the appended rows and reloads page one: 20 rows, updates 23 down to 4, so
        // row 19 is update 4.
        shadowOf(screen).clickMenuItem(R.id.refresh);
        waitForList(screen, 20);
        assertEquals("Update 4: Amrit sanchar", screen.storyItems.get(19).title);
    }

    @Test
    public void imagePostsShowTextAfterTheFirstHashAndBearAMissingTextOrLink() throws Exception {
        // Each row holds the reader class, the post id and the exact tvstory text expected. An
        // empty expected text marks a post where only the image is checked.
        Object[][] posts = {
                {ReadSikhStoryActivity.class, "2104", "Every Ardas ends by asking for the good of all. #SarbatDaBhala is its heart."},
                {ReadSikhStoryActivity.class, "2105", ""},
                {ReadSantMaskeenJiActivity.class, "5103", ""},
                {ReadSantMaskeenJiActivity.class, "5104", "Humility is the sweetness of all virtues."},
                {DetailSikhGurdwaraActivity.class, "6103", ""}};
        for (Object[] p : posts) {
            Intent intent = new Intent().putExtra("title", "x").putExtra("postid", (String) p[1]);
            Activity reader = Robolectric.buildActivity(((Class<?>) p[0]).asSubclass(Activity.class), intent).setup().get();
            // These readers are built straight from an intent, so readiness is judged by the
            // progress dialog closing.
            TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals((String) p[1], p[2], ((TextView) reader.findViewById(R.id.tvstory)).getText().toString());
            // Unlike post 9999, a post that lacks its text or its link must not close the reader.
            assertFalse(reader.isFinishing());
            if (p[2].equals("")) {
                TestSupport.waitUntil(() -> DailyUpdatesActivityTest.loaded(reader.findViewById(R.id.iv), 96));
            }
        }
    }
}
