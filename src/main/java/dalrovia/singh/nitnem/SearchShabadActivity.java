/*
 * Lets the user type a query, sends it to the Gurbani API search path and lists the matching lines
 * with their Ang numbers. The search button rejects an empty query and a missing connection before
 * it shows a progress dialog and starts SearchJob on a new thread. The job parses the whole
 * response first. Then, on the UI thread, it replaces the results list and refreshes the adapter.
 * The adapter and the item click both read that same list by position.
 */
package dalrovia.singh.nitnem;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches the Gurbani API for lines matching the typed text. Tapping a result opens
 * FullShabadActivity at that line's shabad with the line highlighted.
 */
public class SearchShabadActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * A new dialog is made for each search, and SearchJob dismisses whichever one is current when
     * it finishes.
     */
    ProgressDialog pd;
    EditText queryView;
    /**
     * Changed only on the UI thread, so the position of a tap always matches a row that is shown.
     */
    ArrayList<SearchResult> results = new ArrayList<>();
    MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_shabad);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GlobalApp.setupActionBar(this, "Search Shabad", false, false);

        queryView = (EditText) findViewById(R.id.etQuery);
        Button searchButton = (Button) findViewById(R.id.btSearch);
        ListView lv = (ListView) findViewById(R.id.lvResults);
        adapter = new MyAdapter();
        lv.setAdapter(adapter);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed, so a query of only spaces counts as empty.
                String query = queryView.getText().toString().trim();
                if (query.isEmpty()) {
                    Toast.makeText(SearchShabadActivity.this, "Enter something to search", Toast.LENGTH_SHORT).show();
                    return;
                }
                // This check comes before the dialog, so an offline tap leaves the earlier results
                // in place.
                if (!GlobalApp.isNetworkConnected(SearchShabadActivity.this)) {
                    Toast.makeText(SearchShabadActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    return;
                }
                pd = new ProgressDialog(SearchShabadActivity.this);
                pd.setTitle("Fetching Data");
                pd.setCancelable(false);
                pd.setMessage("Please wait...");
                pd.show();
                // The dialog can't be cancelled and covers the screen, so the button can't start a
                // second search until this job dismisses it.
                new Thread(new SearchJob(query)).start();
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getBaseContext(), FullShabadActivity.class);
                // shabadId goes out as the String it was parsed as from the response.
                intent.putExtra("shabadid", results.get(i).shabadId);
                intent.putExtra("shabad", results.get(i).gurmukhi);
                intent.putExtra("pageno", results.get(i).pageNo);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One match: the shabad id kept as the response's string, the matching Gurmukhi line and its
     * Ang.
     */
    class SearchResult {
        String shabadId, gurmukhi;
        int pageNo;

        public SearchResult(String shabadId, String gurmukhi, int pageNo) {
            this.shabadId = shabadId;
            this.gurmukhi = gurmukhi;
            this.pageNo = pageNo;
        }
    }

    /**
     * Fetches GlobalApp.domainName2 + "/search/" + the encoded query and replaces the shown
     * results with the matches.
     */
    class SearchJob implements Runnable {
        String query;

        SearchJob(String query) {
            this.query = query;
        }

        @Override
        public void run() {
            try {
                // Uri.encode percent-escapes spaces and non-ASCII text so the query fits in one
                // path segment; for example, "a b" becomes "a%20b".
                URL url = new URL(GlobalApp.domainName2 + "/search/" + Uri.encode(query));
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                final ArrayList<SearchResult> found = new ArrayList<>();
                // A response without a "shabads" array, or a result missing any key read below,
                // throws into the catch, so no partial list is shown.
                JSONArray shabads = new JSONObject(buffer.toString()).getJSONArray("shabads");
                for (int i = 0; i < shabads.length(); i++) {
                    JSONObject object = shabads.getJSONObject(i);
                    String gurmukhi = object.getJSONObject("line").getJSONObject("gurmukhi").getString("akhar");
                    found.add(new SearchResult(object.getString("shabadid"), gurmukhi, object.getInt("pageno")));
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                        // The list is replaced rather than appended to, so each search shows only
                        // its own matches. An empty result clears the list and also toasts.
                        results.clear();
                        results.addAll(found);
                        adapter.notifyDataSetChanged();
                        if (found.isEmpty())
                            Toast.makeText(SearchShabadActivity.this, "No data found !!", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the earlier results stay on screen; only the dialog goes, and
                        // a toast explains why.
                        pd.dismiss();
                        Toast.makeText(SearchShabadActivity.this, "Network Problem, Try Again", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Each row shows the matching line in the akhar font and its Ang.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int i) {
            return results.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_item_tatkra, viewGroup, false);

            TextView tv1 = (TextView) layout.findViewById(R.id.tv1);
            TextView tv2 = (TextView) layout.findViewById(R.id.tv2);

            // Only the Gurmukhi line uses the akhar font. The Ang row stays in the default font.
            tv1.setTypeface(Typeface.createFromAsset(getAssets(), "WebAkharThick.ttf"));
            tv1.setText(results.get(i).gurmukhi);
            // Joining with an empty string turns the int into text. setText with a bare int would
            // be read as a string resource id.
            tv2.setText("" + results.get(i).pageNo);

            return layout;
        }
    }
}
