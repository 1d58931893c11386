/*
 * Builds and posts system notifications whose tap starts a given Intent, in two forms: text-only
 * with expandable text, or with a downloaded picture. Each call draws a random id that is used
 * both as the PendingIntent request code and as the notification id, so separate notifications
 * stay separate. Two calls that happen to draw the same id replace each other. The picture is
 * fetched synchronously by getBitmapFromURL on the calling thread before the notification is
 * built.
 */
package dalrovia.singh.nitnem;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyNotificationManager {

    private Context mCtx;
    /**
     * Holds the id of the most recent notification. Each show call overwrites it.
     */
    public int NOTIFICATION_ID;
    public MyNotificationManager(Context mCtx) {
        this.mCtx = mCtx;
    }

    /**
     * Blocks until the image is downloaded and decoded. It returns null on an IOException, and
     * BitmapFactory also yields null for data it cannot decode.
     */
    private Bitmap getBitmapFromURL(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    public void showBigNotification(String title, String message, String imageUrl, Intent intent) {
        // (int) of random()*10000+1000 lies in 1000..10999. For example, 0.25 gives 3500.
        NOTIFICATION_ID = (int) (Math.random()*10000+1000);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has the same
        // request code and a matching Intent. The random code keeps different notifications from
        // sharing one PendingIntent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mCtx, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        // The summary line shows the message with HTML markup removed, while the content text
        // below keeps the raw message.
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
        // A null bitmap from a failed download is passed straight through.
        bigPictureStyle.bigPicture(getBitmapFromURL(imageUrl));
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mCtx).setSmallIcon(R.drawable.khanda_white)
                .setTicker(title).setWhen(0).setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setColor(mCtx.getResources().getColor(R.color.colorAccent))
                .setContentInfo("Waheguru")
                .setContentTitle(title).setStyle(bigPictureStyle)
                .setChannelId("sikhismServiceChannel")
                .setSmallIcon(R.drawable.khanda_white)
                .setLargeIcon(GlobalApp.drawableToBitmap(mCtx,R.mipmap.ic_launcher_round))
                .setContentText(message);

        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    public void showSmallNotification(String title, String message, Intent intent) {
        // Same id scheme as showBigNotification, so each text notification is posted separately.
        NOTIFICATION_ID = (int) (Math.random()*10000+1000);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mCtx, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(message);
        // The expanded view shows the full message with a fixed summary line.
        bigText.setSummaryText("Sikhism");
        bigText.setBigContentTitle(title);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mCtx).setSmallIcon(R.drawable.khanda_white)
                .setTicker(title).setWhen(0).setAutoCancel(true).setContentIntent(resultPendingIntent)
                .setContentTitle(title)
                .setColor(mCtx.getResources().getColor(R.color.colorAccent))
                .setContentInfo("Waheguru")
                .setSmallIcon(R.drawable.khanda_white)
                .setLargeIcon(GlobalApp.drawableToBitmap(mCtx,R.mipmap.ic_launcher_round))
                .setContentText(message)
                .setChannelId("sikhismServiceChannel")
                .setStyle(bigText);

        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }


}
