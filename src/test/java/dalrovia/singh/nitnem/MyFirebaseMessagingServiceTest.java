/*
 * Tests MyFirebaseMessagingService by feeding it data messages and reading what the
 * NotificationManager shadow holds. send packs title, message, image and section into one JSON
 * string under the data key message, then returns the first posted notification or null. tap fires
 * that notification's content intent and returns the activity start it caused. The tests cover the
 * section codes that pick the target screen and its extras, message prefixes that pick a link and
 * are cut from the text, section 17, which stores text instead of notifying, and the switch that
 * turns notifications off. A new token must be saved in preferences and registered on the server.
 */
package dalrovia.singh.nitnem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    Application app;
    NotificationManager nm;
    MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** Hands the service a data message as the messaging host does; returns what it posted, or null. */
    Notification send(String message, String image, int section) throws Exception {
        // Cancelling first means get(0) can only be this message's notification, and an empty list
        // means nothing was posted.
        nm.cancelAll();
        Bundle data = new Bundle();
        data.putString("message", new JSONObject().put("title", "Title").put("message", message)
                .put("image", image).put("section", section).toString());
        service.onMessageReceived(new RemoteMessage(data));
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(0);
    }

    static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Taps the notification; returns the intent it starts. */
    Intent tap(Notification n) throws Exception {
        // Sending the PendingIntent makes Robolectric record the start on the application, which
        // getNextStartedActivity then reads.
        n.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void messageShowsNotificationWhoseTapOpensTheSection() throws Exception {
        Notification n = send("Today's <b>hukamnama</b>", "null", 1);
        assertEquals("sikhismServiceChannel", n.getChannelId());
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        // The plain text keeps the HTML tags as sent. The big-picture summary below has them
        // removed ("New wallpaper").
        assertEquals("Today's <b>hukamnama</b>", text(n));
        assertNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(HukamnamaSahibActivity.class.getName(), tap(n).getComponent().getClassName());
        // Section 11 with an image URL must give a Bitmap picture and open GurbaniVicharActivity.
        n = send("New <i>wallpaper</i>", "http://localhost/images/wallpaper1.png", 11);
        assertTrue(n.extras.get(Notification.EXTRA_PICTURE) instanceof Bitmap);
        assertEquals("New wallpaper", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertEquals(GurbaniVicharActivity.class.getName(), tap(n).getComponent().getClassName());
    }

    @Test
    public void everySectionCodeOpensItsScreen() throws Exception {
        // Each pair is a section code and its expected screen. Codes 2 and 16 both open
        // VideosListActivity, and 10 and 14 both open PlayerActivity; the extras checked below
        // tell each pair apart. Code 0 opens MainActivity.
        Object[][] codes = {{1, HukamnamaSahibActivity.class}, {2, VideosListActivity.class}, {16, VideosListActivity.class},
                {4, NanakshahiCalendarActivity.class}, {6, MotivationalStoryActivity.class}, {7, SikhStoriesActivity.class},
                {9, DailyUpdatesNewActivity.class}, {10, PlayerActivity.class}, {11, GurbaniVicharActivity.class},
                {12, SikhGurdwarasActivity.class}, {13, SantMaskeenJiActivity.class}, {14, PlayerActivity.class},
                {15, SikhArticlesActivity.class}, {0, MainActivity.class}};
        for (Object[] code : codes) {
            Intent opened = tap(send("m", "null", (Integer) code[0]));
            assertEquals("section " + code[0], ((Class<?>) code[1]).getName(), opened.getComponent().getClassName());
        }
        assertEquals("PLgoldenTemple", tap(send("m", "null", 2)).getStringExtra("list_id"));
        assertEquals("PLsikhVideos", tap(send("m", "null", 16)).getStringExtra("list_id"));
        assertEquals("rozana_ek_shabad", tap(send("m", "null", 10)).getStringExtra("from"));
        String store = "https://play.google.com/store/apps/details?id=dalrovia.singh.sikhism";
        // Section 3 opens the store page as the intent's data URI rather than as a screen class.
        assertEquals(store, tap(send("m", "null", 3)).getDataString());
        // Section 8 uses the message itself as the link, with the spaces around it trimmed.
        assertEquals("http://localhost/gurbani", tap(send(" http://localhost/gurbani ", "null", 8)).getDataString());
    }

    @Test
    public void newsAndLiveKirtanPrefixesPickTheTargetAndAreCut() throws Exception {
        // Each case gives the section, the message sent, the text shown and the expected link. A
        // leading 0, 1 or 2 in section 5, or 16, 32 or 96 in section 14, picks the link and is cut
        // from the shown text. "Live 24" has no such prefix, so it keeps its text and gets the
        // same link as 96.
        String[][] cases = {{"5", "0News", "News", "https://sikhsiyasat.net/"}, {"5", "1News", "News", "https://punjabi.sikhsiyasat.net/"},
                {"5", "2News", "News", "https://www.sikh24.com/"}, {"14", "16Live", "Live", "http://sgpc.net:8070/live16"},
                {"14", "32Live", "Live", "http://sgpc.net:8070/live32?type=.mp3"}, {"14", "96Live", "Live", "http://sgpc.net:8070/live?type=.mp3"},
                {"14", "Live 24", "Live 24", "http://sgpc.net:8070/live?type=.mp3"}};
        for (String[] c : cases) {
            Notification n = send(c[1], "null", Integer.parseInt(c[0]));
            assertEquals(c[2], text(n));
            Intent opened = tap(n);
            // Depending on the target screen, the link arrives in the extra "link" or the extra
            // "url", so either one is accepted.
            assertEquals(c[3], opened.hasExtra("link") ? opened.getStringExtra("link") : opened.getStringExtra("url"));
        }
    }

    @Test
    public void utilityStoresTheTextAndSwitchedOffShowsNothing() throws Exception {
        // Section 17 posts no notification; instead the title and message are written to the "mp"
        // preferences.
        assertNull(send("mode on", "null", 17));
        assertEquals("Title", app.getSharedPreferences("mp", Context.MODE_PRIVATE).getString("title", null));
        assertEquals("mode on", app.getSharedPreferences("mp", Context.MODE_PRIVATE).getString("message", null));
        // commit, not apply, writes the switch before the next message arrives. With the switch
        // off, even section 1 posts nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification_on_off", false).commit();
        assertNull(send("Today", "null", 1));
    }

    @Test
    public void newTokenIsSavedAndRegisteredOnTheServer() throws Exception {
        // The token is saved under device_token in fcm_pref by the time onNewToken returns.
        // Registration on the server is polled for, since it may finish later.
        service.onNewToken("token-i9");
        assertEquals("token-i9", app.getSharedPreferences("fcm_pref", Context.MODE_PRIVATE).getString("device_token", null));
        TestSupport.waitUntil(() -> StandInServer.registeredTokens().contains("token-i9"));
    }
}
