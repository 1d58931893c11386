/*
 * Loads the summary list of daily updates (id, title and category) from the admin pages endpoint
 * on a worker thread, refills the caller's list and broadcasts daily_updates_data_fetched from the
 * UI thread. The list is shared with the caller and changed in place, so the caller keeps its own
 * reference and reads it after the broadcast.
 */
package dalrovia.singh.nitnem;

import android.app.Activity;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchDailyUpdatesList implements Runnable {
    Activity activity;
    ArrayList<DailyUpdate> dailyUpdates;

    public FetchDailyUpdatesList(ArrayList<DailyUpdate> dailyUpdates, Activity activity) {
        this.dailyUpdates = dailyUpdates;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            URL url = new URL("http://" + GlobalApp.domainName1 + GlobalApp.adminPagesPath + "/get_daily_updates_list.php");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            int code = con.getResponseCode();

            // Any status other than OK skips parsing and sends no broadcast; the connection is
            // still disconnected below.
            if (code == HttpURLConnection.HTTP_OK) {
                BufferedReader input = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuffer content = new StringBuffer();
                String line;

                while ((line = input.readLine()) != null) {
                    content.append(line);
                }
                input.close();

                JSONArray res = new JSONArray(content.toString());

                // An empty array leaves the existing list untouched and sends no broadcast.
                // Otherwise the list is cleared and refilled on this worker thread. A bad element
                // partway through throws after the clear, which leaves the list partly filled and
                // sends no broadcast.
                if (res.length() > 0) {
                    dailyUpdates.clear();
                    for (int i = 0; i < res.length(); i++) {

                        JSONObject questionObject = (JSONObject) res.get(i);

                        int id = questionObject.getInt("id");
                        String title = questionObject.getString("title");
                        String category = questionObject.getString("category");

                        // Entries are added in the order the server sent them.
                        dailyUpdates.add(new DailyUpdate(id, title, category));
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.sendBroadcast(new Intent("daily_updates_data_fetched"));
                        }
                    });
                }
            }
            con.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
