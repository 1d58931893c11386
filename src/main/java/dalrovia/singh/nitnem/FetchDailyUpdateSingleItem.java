/*
 * Fetches one daily update by id from the admin pages endpoint on a worker thread and writes its
 * fields into the DailyUpdate the caller passed in. It then broadcasts
 * daily_updates_singleitem_fetched from the UI thread so listeners can read that same object. A
 * non-OK reply or any error sends no broadcast and only prints the stack trace.
 */
package dalrovia.singh.nitnem;

import android.app.Activity;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class FetchDailyUpdateSingleItem implements Runnable {

    Activity activity;
    DailyUpdate dailyUpdate;
    String itemId;

    public FetchDailyUpdateSingleItem(String itemId, DailyUpdate dailyUpdate, Activity activity) {
        this.itemId = itemId;
        this.dailyUpdate = dailyUpdate;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            URL url = new URL("http://" + GlobalApp.domainName1 + GlobalApp.adminPagesPath + "/get_daily_update.php?id=" + itemId);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            int code = con.getResponseCode();

            if (code == HttpURLConnection.HTTP_OK) {
                BufferedReader input = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuffer content = new StringBuffer();
                String line;

                while ((line = input.readLine()) != null) {
                    // Lines are joined without separators, which the JSON parse does not need.
                    content.append(line);
                }
                input.close();

                JSONObject res = new JSONObject(content.toString());

                // All five fields are read before any setter runs, so a reply missing a key throws
                // here and leaves dailyUpdate unchanged.
                int id = res.getInt("id");
                String title = res.getString("title");
                String description = res.getString("description");
                String imageUrl = res.getString("imageurl");
                String category = res.getString("category");

                // The setters run on this worker thread; only the broadcast is posted to the UI
                // thread.
                dailyUpdate.setId(id);
                dailyUpdate.setTitle(title);
                dailyUpdate.setDescription(description);
                dailyUpdate.setImageurl(imageUrl);
                dailyUpdate.setCategory(category);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.sendBroadcast(new Intent("daily_updates_singleitem_fetched"));
                    }
                });
            }
            con.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
