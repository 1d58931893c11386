/*
 * Handles two broadcasts by their action. "downloading" redraws one ongoing progress notification
 * with the given percentage. "downloading_completed" renames "<filename>_temp" to "<filename>" in
 * the app's external files folder and removes that notification. Both use
 * DownloaderService.DOWNLOADING_NOTIFICATION_ID, so each update replaces the one before it.
 */
package dalrovia.singh.nitnem;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.core.app.NotificationCompat;

import java.io.File;

/**
 * Shows DownloaderService's progress in a notification and, when the download completes, gives
 * the temporary file its own name in the folder NitnemAudioActivity scans.
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (intent.getAction().equals("downloading")) {
            // A missing extra shows as 0%. The bar's maximum is 100, so the value is drawn as a
            // plain percentage.
            int percentage = intent.getIntExtra("percentage", 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.khanda_white)
                    .setContentTitle(intent.getStringExtra("path_name"))
                    .setContentText("Downloading " + percentage + "%")
                    .setProgress(100, percentage, false)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setChannelId("sikhismServiceChannel");
            // setOnlyAlertOnce keeps the repeated updates from alerting again, and setOngoing
            // stops the user from swiping the notification away during the download.
            notificationManager.notify(DownloaderService.DOWNLOADING_NOTIFICATION_ID, builder.build());
        } else if (intent.getAction().equals("downloading_completed")) {
            String fileName = intent.getStringExtra("filename");
            // Same folder as DownloaderService writes to and NitnemAudioActivity reads from.
            File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "Android" + File.separator
                    + "data" + File.separator + context.getPackageName() + File.separator + "files");
            // Renaming only on completion means the final name appears only after this broadcast.
            new File(dir, fileName + "_temp").renameTo(new File(dir, fileName));
            notificationManager.cancel(DownloaderService.DOWNLOADING_NOTIFICATION_ID);
        }
    }
}
