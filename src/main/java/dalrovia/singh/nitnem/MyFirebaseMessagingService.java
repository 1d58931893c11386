/*
 * Receives Firebase data messages and turns each one into a tapped-to-open notification, and
 * records new device tokens. onMessageReceived checks the "notification_on_off" preference, which
 * defaults to on, and parses the data map's string form as JSON. sendPushNotification reads the
 * "message" object, maps its section code to an Intent and passes the Intent to
 * MyNotificationManager. Some sections first strip a numeric prefix from the message text. The
 * UTILITY section stores the text in preferences and shows nothing. onNewToken saves the token
 * locally and registers it with the server on a separate thread.
 */
package dalrovia.singh.nitnem;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class  MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Section codes carried in the "section" field. Codes 2 and 16 open the same video list screen
     * with different lists.
     */
    private final int HUKAMNAMA_SAHIB = 1, SIKH_VIDEOS = 2, SIKH_VIDEOS_OTHER = 16, APP_UPDATE = 3, SIKH_CALENDAR = 4,SIKH_NEWS = 5,MOTIVATIONAL_STORIES = 6, SIKH_STORIES = 7, OPEN_URL = 8, DAILY_UPDATES = 9, GURBANI_WALLPAPERS = 11;
    private final int SIKH_GURUDWARAS = 12, SANT_MASKEEN_JI = 13, LIVE_KIRTAN_SRI_HARMANDIR_SAHIB = 14, ROZANA_EK_SHABAD = 10, SIKHISM_ARTICLE = 15, UTILITY = 17;

    private void sendPushNotification(JSONObject json) {
        try {
            // Each getString or getInt below throws when its key is missing. The catch at the end
            // swallows that, so no notification is shown for such a message.
            JSONObject data = json.getJSONObject("message");

            String title = data.getString("title");
            String message = data.getString("message");
            String imageUrl = data.getString("image");
            int section = data.getInt("section"); //e.g 1,2,3

            MyNotificationManager mNotificationManager = new MyNotificationManager(getApplicationContext());
            Intent resultIntent = null;
            if (section==HUKAMNAMA_SAHIB) {
                resultIntent = new Intent(getApplicationContext(), HukamnamaSahibActivity.class);
            } else if(section==SIKH_VIDEOS_OTHER) {
                resultIntent = new Intent(getApplicationContext(), VideosListActivity.class);
                resultIntent.putExtra("list_id","PLsikhVideos");
                resultIntent.putExtra("list_title","Sikh Videos");
            }else if(section==SIKH_VIDEOS){
                resultIntent = new Intent(getApplicationContext(), VideosListActivity.class);
                resultIntent.putExtra("list_id","PLgoldenTemple");
                resultIntent.putExtra("list_title","Golden Temple Videos");
            }else if(section==APP_UPDATE){
                // Opens the app's store page in whatever app handles the URL.
                resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=dalrovia.singh.sikhism"));
            }else if(section==SIKH_CALENDAR){
                resultIntent = new Intent(getBaseContext(), NanakshahiCalendarActivity.class);
                // Extra read by the calendar screen. The index 9 is passed through unchanged.
                resultIntent.putExtra("sikhism_index",9);
            }else if(section==SIKH_NEWS){
                // For news, the first character of message picks the target: 0 or 1 opens
                // a Sikh Siyasat News site, and 2 a Sikh news site, in FacebookPageActivity. That
                // character is then stripped from the shown text, e.g. "1Headline" shows
                // "Headline".
                if(message.startsWith("0")){
                    resultIntent = new Intent(getBaseContext(), FacebookPageActivity.class);
                    resultIntent.putExtra("link","https://sikhsiyasat.net/");
                }else if(message.startsWith("1")){
                    resultIntent = new Intent(getBaseContext(), FacebookPageActivity.class);
                    resultIntent.putExtra("link","https://punjabi.sikhsiyasat.net/");
                }else if(message.startsWith("2")){
                    resultIntent = new Intent(getBaseContext(), FacebookPageActivity.class);
                    resultIntent.putExtra("link","https://www.sikh24.com/");
                }
                // This runs even when no prefix matched and resultIntent stayed null. An empty
                // message makes substring(1) throw, and the catch suppresses the notification.
                message = message.substring(1);
            }else if(section==MOTIVATIONAL_STORIES){
                resultIntent = new Intent(getBaseContext(), MotivationalStoryActivity.class);
            }else if(section==SIKH_STORIES){
                resultIntent = new Intent(getBaseContext(), SikhStoriesActivity.class);
            }else if(section==DAILY_UPDATES){
                resultIntent = new Intent(getBaseContext(), DailyUpdatesNewActivity.class);
            }else if(section==SIKHISM_ARTICLE){
                resultIntent = new Intent(getBaseContext(), SikhArticlesActivity.class);
            }else if(section==GURBANI_WALLPAPERS){
                resultIntent = new Intent(getBaseContext(), GurbaniVicharActivity.class);
            }else if(section==SIKH_GURUDWARAS){
                resultIntent = new Intent(getBaseContext(), SikhGurdwarasActivity.class);
            }else if(section==SANT_MASKEEN_JI){
                resultIntent = new Intent(getBaseContext(), SantMaskeenJiActivity.class);
            }else if(section==OPEN_URL){
                // The whole trimmed message is the URI to open, and the same text is also shown as
                // the notification body.
                resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.trim()));
            }else if(section==ROZANA_EK_SHABAD){
                // Fixed stream details. The message text is shown as is.
                resultIntent = new Intent(getBaseContext(), PlayerActivity.class);
                resultIntent.putExtra("from","rozana_ek_shabad");
                resultIntent.putExtra("url","http://stream.zenolive.com/fcm06zunwueuv");
                resultIntent.putExtra("title","Rozana Ek Shabad");
                resultIntent.putExtra("desc","Sikh Studio Radio");
                resultIntent.putExtra("logo","rozanaekshabadradio.png");
            }else if(section==LIVE_KIRTAN_SRI_HARMANDIR_SAHIB){
                resultIntent = new Intent(getBaseContext(), PlayerActivity.class);
                // The prefix picks the stream and is then removed, so "32Evening" shows "Evening".
                // With no known prefix, the text is kept whole and the same stream as "96" is
                // used.
                if(message.startsWith("16")){
                    resultIntent.putExtra("url","http://sgpc.net:8070/live16");
                    message = message.substring(2);
                }else if(message.startsWith("32")){
                    resultIntent.putExtra("url","http://sgpc.net:8070/live32?type=.mp3");
                    message = message.substring(2);
                }else if(message.startsWith("96")){
                    resultIntent.putExtra("url","http://sgpc.net:8070/live?type=.mp3");
                    message = message.substring(2);
                }else{
                    resultIntent.putExtra("url","http://sgpc.net:8070/live?type=.mp3");
                }
                resultIntent.putExtra("title","Live Kirtan");
                resultIntent.putExtra("desc","Sri Harmandir Sahib, Amritsar");
                resultIntent.putExtra("from","live kirtan");
            }else if(section==UTILITY){
                // Saves the latest title and message under the "mp" preferences. commit writes
                // them before returning. resultIntent stays null, so no notification is posted.
                SharedPreferences prettyModePref = getSharedPreferences("mp", MODE_PRIVATE);
                SharedPreferences.Editor editor = prettyModePref.edit();
                editor.putString("title",title);
                editor.putString("message",message);
                editor.commit();
            }else{
                // Any code not listed above opens the main screen.
                resultIntent = new Intent(getApplicationContext(), MainActivity.class);
            }
            if(resultIntent != null) resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(resultIntent != null && section!=UTILITY) {
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The literal text "null" in the image field selects the text-only notification.
                // Any other value is downloaded as the picture.
                if(imageUrl.equals("null")){
                    mNotificationManager.showSmallNotification(title, message, resultIntent);
                }else{
                    mNotificationManager.showBigNotification(title, message, imageUrl, resultIntent);
                }
            }
        } catch (Exception e) {

        }
    }

    private void storeToken(String token) {
        // The token is saved locally first. The server registration then runs on its own thread,
        // off the messaging callback.
        SharedPrefManager.getInstance(getApplicationContext()).saveDeviceToken(token);
        Runnable updateTokenThread = new RegisterDeviceOnServer(token);
        new Thread(updateTokenThread).start();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Messages are dropped entirely when the user has turned notifications off.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notification_on_off", true)) {
            // Only messages with a data payload are handled. Notification-only payloads are
            // ignored here.
            if (remoteMessage.getData().size() > 0) {
                Log.e("MediaCodecInfo", "Data Payload: " + remoteMessage.getData().toString());
                try {
                    JSONObject json = new JSONObject(remoteMessage.getData().toString());
                    sendPushNotification(json);
                } catch (Exception e) {
                    Log.e("MediaCodecInfo", "Exception: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        storeToken(s);
    }
}
