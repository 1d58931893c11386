/*
 * Fetches the history of the daily shabad as a JSON array, one object per shabad with its id,
 * name, link, serial number and date. Items are built into a private list on the worker thread and
 * swapped into the caller's list only on the UI thread. There the adapter is told to redraw and
 * history_ek_shabad_fetched is broadcast. The finally block closes the reader and the connection
 * on every path.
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

public class FetchRozanaEkShabadHistoryList implements Runnable {
    Activity activity;
    ArrayList<RozanShabadHistoryItem> historyItems;
    /**
     * Held so that notifyDataSetChanged can run right after the swap, in the same UI-thread step.
     */
    RozanaEkShabadHistoryListAdapter adapter;

    public FetchRozanaEkShabadHistoryList(ArrayList<RozanShabadHistoryItem> historyItems, RozanaEkShabadHistoryListAdapter adapter, Activity activity) {
        this.historyItems = historyItems;
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void run() {
        HttpURLConnection con = null;
        BufferedReader input = null;
        try {
            URL url = new URL("http://" + GlobalApp.domainName1 + GlobalApp.adminPagesPath + GlobalApp.configPart13);
            con = (HttpURLConnection) url.openConnection();

            int code = con.getResponseCode();

            if (code == HttpURLConnection.HTTP_OK) {
                input = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuffer content = new StringBuffer();
                String line;

                while ((line = input.readLine()) != null) {
                    content.append(line);
                }

                JSONArray res = new JSONArray(content.toString());

                // An empty array keeps the current history and sends no broadcast.
                if (res.length() > 0) {
                    // Collected here and swapped into historyItems on the UI thread, so the list
                    // never changes under the ListView.
                    final ArrayList<RozanShabadHistoryItem> fetched = new ArrayList<>();
                    for (int i = 0; i < res.length(); i++) {

                        // A missing key or a wrong type throws here, before any change to
                        // historyItems, so a bad reply leaves the shown list as it was.
                        JSONObject respObject = (JSONObject) res.get(i);

                        int id = respObject.getInt("shabad_id");
                        String name = respObject.getString("shabad_name");
                        String link = respObject.getString("shabad_link");
                        int srno = respObject.getInt("srno");
                        String date = respObject.getString("shabad_date");

                        // srno comes first in the constructor and shabad_id fourth, unlike their
                        // order in the JSON.
                        fetched.add(new RozanShabadHistoryItem(srno, name, link, id, date));
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // clear and addAll run in one UI-thread task, so the ListView never
                            // sees the list half-filled.
                            historyItems.clear();
                            historyItems.addAll(fetched);
                            adapter.notifyDataSetChanged();
                            activity.sendBroadcast(new Intent("history_ek_shabad_fetched"));
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // An error while closing the reader is swallowed so that disconnect still runs.
            try { if (input != null) input.close(); } catch (Exception e) {}
            if (con != null) con.disconnect();
        }
    }
}
