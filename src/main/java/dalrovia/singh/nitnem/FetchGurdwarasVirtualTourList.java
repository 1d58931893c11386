/*
 * Loads the list of Gurdwara virtual tours from the URL built from domainName1, adminPagesPath and
 * virtualTourPath. Each JSON object becomes a GurdwaraVirtualTour with name, description, logo and
 * url, and the results replace the caller's list in place. A data_fetched broadcast from the UI
 * thread then tells listeners to read the refreshed list.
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

public class FetchGurdwarasVirtualTourList implements Runnable {
    Activity activity;
    ArrayList<GurdwaraVirtualTour> tours;

    public FetchGurdwarasVirtualTourList(ArrayList<GurdwaraVirtualTour> tours, Activity activity) {
        this.tours = tours;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            URL url = new URL("http://" + GlobalApp.domainName1 + GlobalApp.adminPagesPath + GlobalApp.virtualTourPath);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            int code = con.getResponseCode();

            // Any status other than OK skips parsing and sends no broadcast.
            if (code == HttpURLConnection.HTTP_OK) {
                BufferedReader input = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuffer content = new StringBuffer();
                String line;

                while ((line = input.readLine()) != null) {
                    content.append(line);
                }
                input.close();

                JSONArray res = new JSONArray(content.toString());

                // An empty array keeps the current tours and sends no broadcast. A bad element
                // after the clear leaves the list partly refilled, and no broadcast is sent.
                if (res.length() > 0) {
                    tours.clear();

                    for (int i = 0; i < res.length(); i++) {

                        JSONObject tour = (JSONObject) res.get(i);

                        String name = tour.getString("name");
                        String description = tour.getString("description");
                        String logo = tour.getString("logo");
                        // Named url2 because url already holds the request address.
                        String url2 = tour.getString("url");

                        tours.add(new GurdwaraVirtualTour(name, description, logo, url2));
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.sendBroadcast(new Intent("data_fetched"));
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
