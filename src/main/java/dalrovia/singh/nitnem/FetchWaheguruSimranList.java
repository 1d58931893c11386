/*
 * Loads the Waheguru simran list from the URL formed by domainName1, adminPagesPath and ownerName.
 * Each object's name, description, logo and url become a WaheguruSimran, and the results replace
 * the caller's list in place before simran_data_fetched is broadcast from the UI thread. Streams
 * are closed in finally, whatever the outcome.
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

public class FetchWaheguruSimranList implements Runnable {
    Activity activity;
    ArrayList<WaheguruSimran> simrans;

    public FetchWaheguruSimranList(ArrayList<WaheguruSimran> simrans, Activity activity) {
        this.simrans = simrans;
        this.activity = activity;
    }

    @Override
    public void run() {
        HttpURLConnection con = null;
        BufferedReader input = null;
        try {
            URL url = new URL("http://" + GlobalApp.domainName1 + GlobalApp.adminPagesPath + GlobalApp.ownerName);
            con = (HttpURLConnection) url.openConnection();

            int code = con.getResponseCode();

            // A status other than OK skips parsing, and the finally block still disconnects.
            if (code == HttpURLConnection.HTTP_OK) {
                input = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuffer content = new StringBuffer();
                String line;

                while ((line = input.readLine()) != null) {
                    content.append(line);
                }

                JSONArray res = new JSONArray(content.toString());

                // An empty array leaves the list and its listeners untouched. Otherwise the list
                // is cleared here on the worker thread, so a bad element later in the array leaves
                // it partly refilled and no broadcast is sent.
                if (res.length() > 0) {
                    simrans.clear();

                    for (int i = 0; i < res.length(); i++) {

                        JSONObject respObject = (JSONObject) res.get(i);

                        String name = respObject.getString("name");
                        String description = respObject.getString("description");
                        String logo = respObject.getString("logo");
                        String url2 = respObject.getString("url");

                        simrans.add(new WaheguruSimran(name, description, logo, url2));
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.sendBroadcast(new Intent("simran_data_fetched"));
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A close error is swallowed so that the connection is still disconnected.
            try { if (input != null) input.close(); } catch (Exception e) {}
            if (con != null) con.disconnect();
        }
    }
}
