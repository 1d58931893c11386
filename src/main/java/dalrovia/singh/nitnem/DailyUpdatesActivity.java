/*
 * Shows a paged list of post titles fetched as JSON over HTTP, and opens ReadDailyUpdatesActivity
 * for the tapped post. onCreate builds the first-page URL, wires up the list and the next-page
 * button, then calls fetchData(0). fetchData checks the network, starts a Job thread and shows a
 * modal progress dialog. Job reads currentUrl, stores the response's next page token in
 * nextPageToken and collects the posts as Items. It then hands them to the UI thread, which
 * updates items, refreshes ParaListAdapter and dismisses the dialog. currentUrl is read by Job but
 * set by the callers, so a caller must set it before calling fetchData.
 */
package dalrovia.singh.nitnem;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists posts one page at a time. loadMode 0 starts a fresh list, and loadMode 1 appends the next
 * page to what is already shown.
 */
public class DailyUpdatesActivity extends AppCompatActivity {

    /**
     * Rows backing ParaListAdapter; the position passed to the click listener indexes this list
     * directly.
     */
    ArrayList<Items> items = new ArrayList<>();

    ParaListAdapter adapter;
    ListView listView;

    /**
     * Set by fetchData and read later by Job's UI-thread callbacks, so it holds the mode of the
     * most recent fetch request.
     */
    int loadMode;
    private Toolbar toolbar;
    ProgressDialog progressDialog;

    String baseUrl;

    /**
     * "NO_TOKEN" means no later page is known; Job overwrites this after every parsed response,
     * and the next button refuses to fetch while it holds this value.
     */
    String nextPageToken = "NO_TOKEN";
    /**
     * The URL the next Job reads: baseUrl for the first page, or baseUrl plus a pageToken
     * parameter for a later page.
     */
    String currentUrl;

    FloatingActionButton nextButton;

    public void fetchData(int loadMode) {
        this.loadMode = loadMode;
        // When offline only a toast is shown: no thread starts and the list stays as it was.
        if (!GlobalApp.isNetworkConnected(getBaseContext())) {
            Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
            return;
        }

        // Job reports back only through runOnUiThread, and each of its outcomes dismisses
        // progressDialog.
        new Thread(new Job()).start();

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Fetching Data");
        progressDialog.setMessage("Please wait...");
        // Back cannot dismiss the dialog, so it closes only through Cancel, which also finishes
        // the activity, or when Job reports an outcome.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.dismiss();
                DailyUpdatesActivity.this.finish();
            }
        });
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_updates_old);

        listView = (ListView) findViewById(R.id.lv);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        GlobalApp.setupActionBar(this, "Daily Updates", false, false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // ADmob integration
        AdView av = (AdView) findViewById(R.id.admob);
        av.loadAd(new AdRequest.Builder().addTestDevice("0514F25920964ABC0B810E77EC5B53F2").build());

        adapter = new ParaListAdapter();
        listView.setAdapter(adapter);

        // The reader receives the post's title and id as the extras "title" and "postid".
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getBaseContext(), ReadDailyUpdatesActivity.class);
                intent.putExtra("title", items.get(i).title);
                intent.putExtra("postid", items.get(i).id);
                startActivity(intent);
            }
        });

        GlobalApp.decodeConfig();

        // Every page URL begins with baseUrl, which already holds "?key=" and maxResults=20, so a
        // later page only appends "&pageToken=" and the token.
        baseUrl = GlobalApp.configPart8 + "4660049087847820697" + GlobalApp.configPart9 + "?key=" + GlobalApp.apiKey2 + "&maxResults=20";

        currentUrl = baseUrl;

        nextButton = (FloatingActionButton) findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: after a response carrying nextPageToken "abc", a tap sets currentUrl to
                // baseUrl + "&pageToken=abc" and fetchData(1) appends that page. After a response
                // without the key, only the toast shows.
                if (nextPageToken.equals("NO_TOKEN")) {
                    Toast.makeText(DailyUpdatesActivity.this, "Already at last page", Toast.LENGTH_SHORT).show();
                } else {
                    currentUrl = baseUrl + "&pageToken=" + nextPageToken;
                    fetchData(1);
                }
            }
        });

        fetchData(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.motivational_stories, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home finishes the activity but does not return, so the refresh check and super still
        // run.
        if (id == android.R.id.home) {
            finish();
        }

        if (item.getItemId() == R.id.refresh) {
            // Refresh goes back to the first page in mode 0, so the list is cleared and
            // nextPageToken is replaced from the new first response.
            currentUrl = baseUrl;
            fetchData(0);

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs once per fetchData call on its own thread and touches views only through runOnUiThread.
     */
    class Job implements Runnable {

        @Override
        public void run() {
            HttpURLConnection conn = null;
            BufferedReader br = null;
            try {
                URL url = new URL(currentUrl);

                conn = (HttpURLConnection) url.openConnection();
                // For an HTTP error status getInputStream throws, so the outer catch handles it as
                // a connection problem and finishes the activity.
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer();

                String dataLine = "";
                // Any other non-200 code leaves sb empty, and parsing the empty string then throws
                // into the same outer catch.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    while ((dataLine = br.readLine()) != null) {
                        sb.append(dataLine + "\n");
                    }
                }

                JSONObject jb = new JSONObject(sb.toString());

                try {
                    // getString throws when the key is absent, which is how the last page sets the
                    // sentinel.
                    nextPageToken = jb.getString("nextPageToken");
                } catch (Exception e) {
                    nextPageToken = "NO_TOKEN";
                }

                // The page is collected here and goes into items on the UI thread, so the list never
                // changes under the ListView.
                final ArrayList<Items> pageItems = new ArrayList<>();
                try {

                    // A response without an "items" array lands in the inner catch while pageItems
                    // is still empty. Mode 0 then shows an empty list and mode 1 keeps the earlier
                    // rows, and both show a "No data found" toast.
                    JSONArray array = jb.getJSONArray("items");

                    // A malformed entry stops the loop, but entries already collected still go
                    // into the list.
                    for (int i = 0; i < array.length(); i++) {

                        JSONObject entry = array.getJSONObject(i);

                        String title = entry.getString("title");
                        String id = entry.getString("id");
                        pageItems.add(new Items(id, title));

                    }

                    DailyUpdatesActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a fresh load clears the list, so loadMode 1 keeps earlier entries
                            // and appends to them.
                            if (loadMode == 0) {
                                items.clear();
                            }
                            items.addAll(pageItems);
                            adapter.notifyDataSetChanged();
                            if (loadMode == 1) {
                                // items.size() is the position just past the last row, so the list
                                // scrolls toward the newly appended page.
                                listView.smoothScrollToPosition(items.size());
                            } else {
                                listView.smoothScrollToPosition(0);
                            }
                            progressDialog.dismiss();
                        }
                    });

                } catch (Exception e) {
                    DailyUpdatesActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadMode == 0) {
                                items.clear();
                            }
                            items.addAll(pageItems);
                            adapter.notifyDataSetChanged();
                            progressDialog.dismiss();
                            Toast.makeText(DailyUpdatesActivity.this, "No data found !!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            } catch (Exception e) {

                // A network or top-level parse failure finishes the whole activity, even during a
                // next-page load with rows already shown.
                DailyUpdatesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DailyUpdatesActivity.this, "Connection problem. Please try again later", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        DailyUpdatesActivity.this.finish();
                    }
                });
                e.printStackTrace();
            } finally {
                // Runs on every path; the reader is closed before the connection is disconnected,
                // and errors from close are ignored.
                try { if (br != null) br.close(); } catch (Exception e) {}
                if (conn != null) conn.disconnect();
            }
        }

    }

    /**
     * Holds one post's id and title; the id is what the reader screen receives as "postid".
     */
    class Items {
        String id;
        String title;

        public Items(String id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    /**
     * Reads the activity's items field directly, so calling notifyDataSetChanged after changing
     * items refreshes the ListView. Item ids are simply positions.
     */
    class ParaListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            // A new row is inflated on every call; the view argument is replaced, not reused.
            view = inflater.inflate(R.layout.single_item_motivational_story, viewGroup, false);
            TextView tv = (TextView) view.findViewById(R.id.tvtitle);
            tv.setText(items.get(i).title);
            return view;
        }
    }
}
