/*
 * Drives the Nitnem Audio screen under Robolectric against the TestSupport server, following a
 * download from a list tap through DownloaderService to the saved file, the play icon and the
 * PlayerActivity launch. Each test that needs the screen calls open() first: it reaches the screen
 * through the main menu, waits for the six-row list and builds a separate DownloaderService.
 * Robolectric does not deliver startService intents on its own, so serviceGets() forwards whatever
 * intent the screen started. Downloads land in the app's external files directory made in setUp,
 * and a name ending in _temp marks an unfinished download.
 */
package dalrovia.singh.nitnem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NitnemAudioActivityTest {
    /**
     * App-specific external files directory; tests seed and inspect files here directly, before or
     * after the screen exists.
     */
    File dir;
    NitnemAudioActivity screen;
    /**
     * Built by open() rather than by the system, so tests can set its fields and call
     * onStartCommand by hand.
     */
    DownloaderService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Created up front so tests can drop seed files in before open() runs.
        dir = new File(Environment.getExternalStorageDirectory(), "Android/data/dalrovia.singh.nitnem/files");
        dir.mkdirs();
    }

    void open() throws Exception {
        screen = TestSupport.openFromMain("Nitnem Audio");
        // The list fills asynchronously. Row indexes used below (1, 3, 5) assume this six-row
        // order.
        TestSupport.waitUntil(() -> screen.pathList.getAdapter().getCount() == 6);
        service = Robolectric.buildService(DownloaderService.class).create().get();
    }

    void tap(int i) {
        // Fires the ListView's item-click listener with no view, and with position and id both i.
        screen.pathList.performItemClick(null, i, i);
    }

    /** Hands the intent the screen started over to the service, as the system would. */
    void serviceGets() throws Exception {
        // A one-element array lets the polling lambda hand the intent back, since a lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];
        TestSupport.waitUntil(() -> (started[0] = shadowOf(screen).getNextStartedService()) != null);
        // Flags 0 and startId 1 are fixed, and the service gets the intent exactly as the screen
        // built it.
        service.onStartCommand(started[0], 0, 1);
    }

    int icon(int i) {
        ImageView view = screen.pathList.getAdapter().getView(i, null, screen.pathList).findViewById(R.id.ivDownload);
        // Reads which drawable resource the row's image was created from, so it can be compared
        // with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void downloadsTheTappedBaniThenPlaysIt() throws Exception {
        open();
        // Row 1 is the bani whose file is japji_sahib.mp3.
        int japji = 1;
        tap(japji);
        // The first forwarded intent only leads to a confirmation dialog. Its positive button
        // makes the screen send the second intent, which does the download.
        serviceGets();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        serviceGets();
        File file = new File(dir, "japji_sahib.mp3");
        // Waits for both the file and the item flag, because the list refresh can trail the write.
        TestSupport.waitUntil(() -> file.exists() && screen.pathItems.get(japji).downloaded);
        // The bytes must match the stub the server serves, and no _temp file may be left behind.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/audio/japji_sahib.mp3").toPath()), Files.readAllBytes(file.toPath()));
        assertFalse(new File(dir, "japji_sahib.mp3_temp").exists());
        assertEquals(R.drawable.ic_play, icon(japji));
        // A second tap on a downloaded row opens PlayerActivity with the local path instead of
        // downloading again.
        tap(japji);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(file.getPath(), play.getStringExtra("url"));
        assertEquals("listen bani", play.getStringExtra("from"));
    }

    @Test
    public void aFileTheServerLacksIsNotSavedAsDownloaded() throws Exception {
        open();
        // joinWorkers waits for the threads this call starts, so the download has finished or
        // failed before the checks. The intent is built by hand with the action and extras the
        // service reads.
        TestSupport.joinWorkers(() -> service.onStartCommand(new Intent("start_downloading").putExtra("file_name", "missing.mp3").putExtra("path_name", "Missing"), 0, 1));
        // Runs any main-thread work the failed download posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(dir, "missing.mp3").exists());
        assertFalse(new File(dir, "missing.mp3_temp").exists());
    }

    @Test
    public void tapWhileADownloadRunsOnlyToasts() throws Exception {
        open();
        // Marks the service busy without starting any download.
        service.downloading = true;
        tap(2);
        serviceGets();
        TestSupport.waitUntil(() -> "Already downloading. Please wait !!".equals(ShadowToast.getTextOfLatestToast()));
        // No confirmation dialog appears; the busy service only toasts.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void onlyFilesOfTheirOwnNameCountAsDownloaded() throws Exception {
        // An empty simran.mp3 is enough for row 5 to show play, while a leftover
        // rehras_sahib.mp3_temp leaves row 3 showing the download icon.
        new File(dir, "simran.mp3").createNewFile();
        new File(dir, "rehras_sahib.mp3_temp").createNewFile();
        open();
        assertEquals(R.drawable.ic_play, icon(5));
        assertEquals(R.drawable.ic_file_download, icon(3));
        // a first launch loads on a worker, which leaves the shown list alone; the UI thread fills it
        screen.pathItems.clear();
        Thread load = new Thread(screen::loadPathItems);
        load.start();
        load.join();
        // Right after the worker ends the list is still empty, so the worker did not add rows from
        // its own thread.
        assertEquals(0, screen.pathItems.size());
        // The rows appear once the UI-thread task it posted has run.
        TestSupport.waitUntil(() -> screen.pathItems.size() == 6);
        assertEquals(R.drawable.ic_play, icon(5));
    }

    @Test
    public void aCopyThatFailsLeavesNoFileSoTheNextStartCopiesAgain() throws Exception {
        // The database file is removed so that copyDataBase starts with nothing in place.
        File db = new File(NitnemAudioActivity.DB_PATH + NitnemAudioActivity.DB_NAME);
        db.delete();
        // a full disk: every write fails
        Files.createSymbolicLink(db.toPath(), new File("/dev/full").toPath());
        // With every write failing, copyDataBase must not leave behind a partial file that a later
        // start would take as complete.
        NitnemAudioActivity.copyDataBase(RuntimeEnvironment.getApplication());
        assertFalse(db.exists());
        // Running the application start again must copy again. open() then checks that the audio
        // screen still reaches its six rows.
        RuntimeEnvironment.getApplication().onCreate();
        open();
    }

    @Test
    public void progressShowsInANotificationUntilDone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Leaves an unfinished download for the completion broadcast to turn into the final file.
        new File(dir, "kirtan_sohila.mp3_temp").createNewFile();
        MyReceiver receiver = new MyReceiver();
        // Calls the receiver directly with the progress broadcast the service sends.
        receiver.onReceive(context, new Intent("downloading").putExtra("percentage", 40).putExtra("path_name", "Kirtan Sohila"));
        Notification n = shadowOf(manager).getNotification(DownloaderService.DOWNLOADING_NOTIFICATION_ID);
        assertEquals("Kirtan Sohila", shadowOf(n).getContentTitle());
        assertEquals("Downloading 40%", shadowOf(n).getContentText());
        assertEquals(40, shadowOf(n).getProgress());
        // Completion clears every notification and leaves kirtan_sohila.mp3 in place of its _temp
        // file.
        receiver.onReceive(context, new Intent("downloading_completed").putExtra("filename", "kirtan_sohila.mp3"));
        assertEquals(0, shadowOf(manager).size());
        assertTrue(new File(dir, "kirtan_sohila.mp3").exists());
    }
}
