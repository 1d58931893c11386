/*
 * Exercises PlayerActivity and PlayerService together under Robolectric, with ShadowMediaPlayer
 * told that the live stream lasts an hour and the simran track one second. run(ms) is the hub: it
 * advances the main looper, then feeds every startService intent the app made to a single lazily
 * built PlayerService controller, logging each action in commands. This is how screen buttons,
 * notifications, focus changes and connectivity broadcasts all reach the service the way the
 * system would deliver them. Tests enter through a data message to MyFirebaseMessagingService,
 * through a list screen or through a direct intent. They then check the service's player,
 * notification 25 and its reply broadcasts. The last tests check the timer, progress and ICY title
 * arithmetic on their own.
 */
package dalrovia.singh.nitnem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Both URLs point at the local test server, and setUp registers each with ShadowMediaPlayer so
     * preparing them has media info to use.
     */
    static final String LIVE = "http://localhost/stream/live", SIMRAN = "http://localhost/audio/simran.mp3";
    Application app;
    NotificationManager nm;
    ServiceController<PlayerService> service;
    /**
     * Counts up across all commands so each gets a fresh startId, as the system gives.
     */
    int startId;
    /**
     * Actions delivered by run(), in order, so a test can prove that a command such as restart
     * never arrived.
     */
    List<String> commands = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // MediaInfo(3600000, 0) means one hour long, prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LIVE), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SIMRAN), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Runs the main looper for ms, then hands the app's startService intents to PlayerService as the system does. */
    void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // Takes one started intent at a time and idles the looper after each, so intents started
        // while one is being handled are delivered too.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; shadowOf(Looper.getMainLooper()).idle()) {
            // The service is created only on the first intent and stays null until the app
            // actually starts it.
            if (service == null) {
                service = Robolectric.buildService(PlayerService.class).create();
            }
            commands.add(i.getAction());
            service.withIntent(i).startCommand(0, ++startId);
        }
    }

    PlayerActivity open(Intent intent) throws Exception {
        PlayerActivity p = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Each poll runs commands, so the service keeps working while the activity waits. The
        // progress dialog closing marks that playback is ready.
        TestSupport.waitUntil(() -> { run(0); return !p.progressDialog.isShowing(); });
        return p;
    }

    /** Taps the notification a data message of that section posts; returns the player it opens. */
    PlayerActivity fromNotification(int section, String message) throws Exception {
        // The JSON goes in as the string extra "message". In these tests section 14 leads to live
        // kirtan and section 10 to the day's shabad.
        Bundle data = new Bundle();
        data.putString("message", new JSONObject().put("title", "T").put("message", message).put("image", "null")
                .put("section", section).toString());
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Fires the first posted notification's PendingIntent as if it were tapped, then opens the
        // activity that it starts.
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        return open(shadowOf(app).getNextStartedActivity());
    }

    PlayerActivity simran() throws Exception {
        return open(new Intent(app, PlayerActivity.class).putExtra("url", SIMRAN).putExtra("title", "Waheguru Simran")
                .putExtra("desc", "").putExtra("from", "waheguru simran"));
    }

    void send(String action) {
        app.startService(new Intent(app, PlayerService.class).setAction(action));
        run(0);
    }

    Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Newest broadcast; throws if nothing has been sent yet.
        return sent.get(sent.size() - 1);
    }

    void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network. Otherwise a connected network of that type is
        // set before the change broadcast goes out.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(0);
    }

    @Test
    public void liveKirtanNotificationPlaysTogglesAndStops() throws Exception {
        PlayerActivity p = fromNotification(14, "16Live now");
        assertEquals(LIVE, service.get().streamUrl);
        Notification n = shadowOf(nm).getNotification(25);
        assertEquals("Sri Harmandir Sahib - LIVE", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Live Kirtan", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Pause", n.actions[0].title);
        assertEquals("Stop", n.actions[1].title);
        // the golden temple logo (48 px) that "live kirtan" gets, not the launcher icon (96 px)
        assertEquals(48, ((BitmapDrawable) n.getLargeIcon().loadDrawable(app)).getBitmap().getWidth());
        p.playPauseButton.performClick();
        run(0);
        assertEquals("Play", p.playPauseButton.getText().toString());
        // Pausing only clears playWhenReady on the same player object.
        assertFalse(service.get().player.getPlayWhenReady());
        p.playPauseButton.performClick();
        run(0);
        assertEquals("Pause", p.playPauseButton.getText().toString());
        p.stopButton.performClick();
        run(0);
        assertTrue(p.isFinishing());
        // Stop finishes the screen, and the service stops itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void failingStreamSaysCannotPlay() throws Exception {
        fromNotification(14, "Live now");
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cannot play this stream", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void downloadedBaniShowsTimeAndSeeks() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Android/data/dalrovia.singh.nitnem/files/japji_sahib.mp3");
        file.getParentFile().mkdirs();
        file.createNewFile();
        // 65000 ms gives the 1:05 total label. The file must exist for the audio list to treat it
        // as downloaded.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        NitnemAudioActivity audio = TestSupport.openFromMain("Nitnem Audio");
        TestSupport.waitUntil(() -> audio.pathList.getAdapter().getCount() > 0);
        // Finds the Japji row by file name rather than by index.
        for (int i = 0; i < audio.pathItems.size(); i++) {
            if (audio.pathItems.get(i).fileName.equals("japji_sahib.mp3")) {
                audio.pathList.performItemClick(null, i, i);
            }
        }
        PlayerActivity p = open(shadowOf(audio).getNextStartedActivity());
        run(100);
        assertEquals("1:05", ((TextView) p.findViewById(R.id.songTotalDurationLabel)).getText().toString());
        // One more second of looper time moves the position label to 0:01.
        run(1000);
        TextView position = p.findViewById(R.id.songCurrentDurationLabel);
        assertEquals("0:01", position.getText().toString());
        SeekBar bar = p.findViewById(R.id.songProgressBar);
        // 50% seeks to 0:32 and the bar settles on 49. This is the same whole-second truncation
        // that timerAndProgressArithmetic shows for 90500 of 181000.
        bar.setProgress(50);
        p.onStopTrackingTouch(bar);
        run(100);
        assertEquals("0:32", position.getText().toString());
        assertEquals(49, bar.getProgress());
    }

    @Test
    public void simranMenuPlaysTheTappedTrackLooping() throws Exception {
        // A second one-second track, so the loop check can run past its end.
        String mool = "http://localhost/audio/moolmantar.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mool), new ShadowMediaPlayer.MediaInfo(1000, 0));
        WaheguruSimranListActivity simrans = TestSupport.openFromMain("Waheguru Simran");
        ListView list = simrans.findViewById(R.id.lv);
        // Two simran rows, where each item's first string is its title.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Waheguru Simran", ((String[]) list.getAdapter().getItem(0))[0]);
        list.performItemClick(null, 1, 1);
        Intent tap = shadowOf(simrans).getNextStartedActivity();
        assertEquals("waheguru simran", tap.getStringExtra("from"));
        PlayerActivity p = open(tap);
        assertEquals(mool, service.get().streamUrl);
        Notification n = shadowOf(nm).getNotification(25);
        assertEquals("Waheguru Simran", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Mool Mantar", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // 2.5 s is past the one-second track, yet the screen stays open and the position is back
        // under 1000 ms, so the track looped instead of ending.
        run(2500);
        assertFalse(p.isFinishing());
        assertTrue(service.get().player.getCurrentPosition() < 1000);
    }

    @Test
    public void icyTitleReachesTheScreenAndTheServiceAnswers() throws Exception {
        PlayerActivity p = fromNotification(14, "16Live now");
        // The title comes from the stream metadata. Polling keeps running commands until its
        // broadcast reaches the screen.
        TestSupport.waitUntil(() -> { run(0); return p.metaText.getText().toString().contains("Ragi Jatha"); });
        // Each action gets a broadcast reply: send_meta carries meta_data, player_state carries
        // state and player_in_memory carries from.
        send("send_meta");
        assertTrue(lastBroadcast().getStringExtra("meta_data").contains("Ragi Jatha"));
        send("player_state");
        assertTrue(lastBroadcast().getBooleanExtra("state", false));
        send("player_in_memory");
        assertEquals("live kirtan", lastBroadcast().getStringExtra("from"));
        // After stop, player_in_memory reports state false, player_state replies with a
        // player_in_memory broadcast, and send_meta answers player_not_working.
        send("stop");
        send("player_in_memory");
        assertFalse(lastBroadcast().getBooleanExtra("state", true));
        send("player_state");
        assertEquals("player_in_memory", lastBroadcast().getAction());
        send("send_meta");
        assertEquals("player_not_working", lastBroadcast().getAction());
    }

    @Test
    public void audioFocusPausesResumesAndStops() throws Exception {
        PlayerActivity p = fromNotification(14, "16Live now");
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener from the last focus request is the service's own, and it is driven directly
        // below.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
        // A transient loss pauses, and a play/pause tap during it leaves the player paused.
        // Regaining focus resumes, and a full loss finishes the screen.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        run(0);
        assertEquals("Play", p.playPauseButton.getText().toString());
        p.playPauseButton.performClick();
        run(0);
        assertFalse(service.get().player.getPlayWhenReady());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        run(0);
        assertEquals("Pause", p.playPauseButton.getText().toString());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        run(0);
        assertTrue(p.isFinishing());
    }

    /** Since API 24 a manifest entry doesn't hear this action: drops the one Robolectric registered from it. */
    void dropManifestReceiver() {
        // Removes every receiver Robolectric lists for the action, before any test registers its
        // own.
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))) {
            app.unregisterReceiver(r);
        }
    }

    @Test
    public void connectionBackRestartsTheLiveStream() throws Exception {
        dropManifestReceiver();
        fromNotification(14, "16Live now");
        // The first Wi-Fi broadcast with the stream up changes nothing, and losing the network
        // keeps the same player. Wi-Fi coming back replaces it with a new player that plays.
        network(ConnectivityManager.TYPE_WIFI);
        Object before = service.get().player;
        network(-1);
        assertSame(before, service.get().player);
        network(ConnectivityManager.TYPE_WIFI);
        assertNotSame(before, service.get().player);
        assertTrue(service.get().player.getPlayWhenReady());
    }

    @Test
    public void replayedConnectivityRestartsNothingAndAnEndedServiceHearsNoChange() throws Exception {
        dropManifestReceiver();
        // Android replays the last connectivity broadcast to a receiver when it registers
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        PlayerActivity p = fromNotification(14, "16Live now");
        // The replayed broadcast delivered no restart.
        assertFalse(commands.contains("restart"));
        p.stopButton.performClick();
        run(0);
        // Once destroyed, the service's receiver no longer hears connectivity, so a loss and
        // return sends no restart.
        service.destroy();
        network(-1);
        network(ConnectivityManager.TYPE_WIFI);
        assertFalse(commands.contains("restart"));
    }

    @Test
    public void restartSkipsFocusPausesAndFileSources() throws Exception {
        fromNotification(14, "16Live now");
        Object before = service.get().player;
        // While focus is lost for a moment, restart keeps the same player.
        service.get().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        send("restart");
        assertSame(before, service.get().player);
        service.get().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // a screen opened with no source shows what plays, and hears the restart's player_started
        Robolectric.buildActivity(PlayerActivity.class, new Intent(app, PlayerActivity.class)).setup();
        // With focus back, restart builds a new player.
        send("restart");
        assertNotSame(before, service.get().player);
        service.get().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // After simran opens, restart leaves its player untouched.
        simran();
        before = service.get().player;
        send("restart");
        assertSame(before, service.get().player);
        // the new stream holds focus, so play/pause is heard
        send("playpause");
        assertFalse(service.get().player.getPlayWhenReady());
    }

    @Test
    public void timerAndProgressArithmetic() {
        PlayerActivity p = new PlayerActivity();
        // 3725000 ms is 1 h 2 min 5 s, shown as 1:2:05 with the minutes unpadded when hours are
        // present. 65000 ms has no hour part and shows as 1:05.
        assertEquals("1:2:05", p.milliSecondsToTimer(3725000));
        assertEquals("1:05", p.milliSecondsToTimer(65000));
        // 90500 of 181000 gives 49, not 50, and 50% of 181000 gives 90000, not 90500. Both match
        // whole seconds being taken first. PlayerService turns 50% of 185500 into 92000 the same
        // way.
        assertEquals(49, p.getProgressPercentage(90500, 181000));
        assertEquals(0, p.getProgressPercentage(0, 500));
        assertEquals(90000, p.progressToTimer(50, 181000));
        assertEquals(92000, new PlayerService().progressToTimer(50, 185500));
    }

    @Test
    public void icyBlockParsing() {
        // The title stops at the quote before the next semicolon, so an apostrophe inside it
        // survives. Trailing NUL padding is ignored, and a block with no StreamTitle gives null.
        assertEquals("Kirtan", MetadataManager.parseStreamTitle("StreamTitle='Kirtan';StreamUrl='';"));
        assertEquals("Don't stop", MetadataManager.parseStreamTitle("StreamTitle='Don't stop';StreamUrl='x';\0\0"));
        assertEquals("abc", MetadataManager.parseStreamTitle("StreamTitle='abc'\0\0"));
        assertNull(MetadataManager.parseStreamTitle("StreamUrl='x';"));
    }

    @Test
    public void rozanaNotificationLoadsTheCurrentShabad() throws Exception {
        // Section 10 opens the player with the day's shabad lines from the test server.
        PlayerActivity p = fromNotification(10, "Today");
        TestSupport.waitUntil(() -> p.adapter.getCount() > 0);
        assertEquals("AnMdu BieAw myrI mwey siqgurU mY pwieAw ]", p.shabadLines.get(0).gurmukhi);
        // the worker changes nothing under the shown list: the UI thread swaps the lines in
        Object first = p.shabadLines.get(0);
        Thread job = new Thread(p.new FullShabadJob());
        job.start();
        job.join();
        // Until the looper runs, the old first line is still shown. Afterwards a new object
        // replaces it.
        assertSame(first, p.shabadLines.get(0));
        run(0);
        assertNotSame(first, p.shabadLines.get(0));
    }
}
