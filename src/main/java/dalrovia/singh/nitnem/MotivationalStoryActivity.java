/*
 * Shows a paged list of story titles fetched as JSON from a remote feed, and opens a reader screen
 * for the tapped title. fetchData records a load mode, starts a Job thread when the network check
 * passes, and shows a blocking progress dialog. The Job downloads requestUrl, stores the next page
 * token and passes the parsed page to the UI thread, which replaces or extends storyItems and
 * refreshes ItemAdapter. The Next button and the Refresh menu item each set requestUrl before
 * calling fetchData, because the Job reads whatever URL is current when it runs.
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

public class MotivationalStoryActivity extends AppCompatActivity {
    ItemAdapter adapter;
    ListView storiesList;
    /**
     * Backing list for ItemAdapter. It is only changed inside runOnUiThread posts, so reads from
     * the adapter and the click listener see a stable list.
     */
    ArrayList<Items> storyItems = new ArrayList<>();

    /**
     * nextPageToken keeps the sentinel "NO_TOKEN" whenever the last response had no token, and the
     * Next button treats that value as the end of the feed.
     */
    String requestUrl,baseUrl, nextPageToken = "NO_TOKEN";
    FloatingActionButton nextButton;
    /**
     * 0 replaces the list and scrolls to the top. 1 appends a page and scrolls to the end. The Job
     * reads it when its UI post runs.
     */
    int loadMode;
    private Toolbar toolbar;
    ProgressDialog progressDialog;
    /**
     * These fields, together with readerClass, pick the feed, the toolbar title and the screen
     * opened for a tapped row.
     */
    String blogId = "2220160392913253289", screenTitle = "Motivational Stories";
    Class<?> readerClass = ReadMotivationalStoryActivity.class;

    /**
     * Used for the first load, for Refresh and for Next. When the connectivity check fails, only a
     * toast appears, and loadMode is still overwritten.
     */
    public void fetchData(int loadMode){
        this.loadMode=loadMode;
        if(GlobalApp.isNetworkConnected(getBaseContext())){
            // Starting the thread before the dialog exists is fine. The Job reaches progressDialog
            // only through runOnUiThread, and those posts cannot run until this method returns on
            // the UI thread.
            new Thread(new Job()).start();
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Fetching Data");
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            // Cancel closes the whole screen. The download thread is not interrupted.
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progressDialog.dismiss();
                    finish();
                }
            });
            progressDialog.show();
        }else {
            Toast.makeText(this,"Check your internet connection",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motivational_story);
        storiesList = findViewById(R.id.lv);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        GlobalApp.setupActionBar(this,screenTitle,false,false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        ((AdView) findViewById(R.id.admob))
                .loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());

        adapter = new ItemAdapter();
        storiesList.setAdapter(adapter);

        storiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The reader gets the row's title under "title" and the feed's item id under
                // "postid".
                Intent i = new Intent(getBaseContext(),readerClass);
                i.putExtra("title",storyItems.get(position).title);
                i.putExtra("postid",storyItems.get(position).storyId);
                startActivity(i);
            }
        });

        // Runs before the request URL below is assembled from GlobalApp values.
        GlobalApp.decodeConfig();
        // Each request asks for up to 20 items. A later page reuses this string with
        // "&pageToken=<token>" appended. For example, the token ABC gives a URL ending in
        // "&maxResults=20&pageToken=ABC".
        baseUrl = GlobalApp.configPart8 + blogId+GlobalApp.configPart9+"?key="+GlobalApp.apiKey2+"&maxResults=20";
        requestUrl = baseUrl;

        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(nextPageToken.equals("NO_TOKEN")) {
                    Toast.makeText(MotivationalStoryActivity.this, "Already at last page",Toast.LENGTH_SHORT).show();
                }else {
                    requestUrl = baseUrl+"&pageToken="+nextPageToken;
                    fetchData(1);
                }
            }
        });

        // The first load runs in replace mode against baseUrl.
        fetchData(0);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.motivational_stories, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }else if(item.getItemId()==R.id.refresh){
            // Refresh drops any page token and reloads the first page in replace mode.
            requestUrl = baseUrl;
            fetchData(0);
        }
        return super.onOptionsItemSelected(item);
    }

    class ItemAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return storyItems.size();
        }

        @Override
        public Object getItem(int position) {
            return storyItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so they are not stable across a refresh.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.single_item_motivational_story,parent,false);
            TextView tv = v.findViewById(R.id.tvtitle);
            tv.setText(storyItems.get(position).title);
            return v;
        }
    }

    class Items{
        String title, storyId;
        /**
         * The arguments come id first and title second, the reverse of the field order. The Job
         * passes them in that order.
         */
        public Items(String id,String t){
            storyId = id;
            title = t;
        }
    }

    /**
     * Runs on a background thread. It downloads requestUrl, reads nextPageToken and each items[]
     * title and id, then adds them to the list and updates the views on the UI thread.
     */
    class Job implements Runnable{

        @Override
        public void run() {
            // Both are declared outside the try so the finally block can release whatever was
            // opened before a failure.
            HttpURLConnection con = null;
            BufferedReader rd = null;
            try{
                URL url = new URL(requestUrl);
                con = (HttpURLConnection) url.openConnection();
                rd = new BufferedReader(new InputStreamReader(con.getInputStream()));

                String line = "";
                StringBuffer rawData = new StringBuffer();

                // On any status other than 200, nothing is read. Parsing the empty body then
                // throws, and the outer catch ends the activity.
                if(con.getResponseCode()==HttpURLConnection.HTTP_OK){
                    while ((line = rd.readLine()) != null) {
                        rawData.append(line + "\n");
                    }
                }
                JSONObject jobj = new JSONObject(rawData.toString());

                try {
                    // getString throws when the key is absent, which is how the last page is
                    // detected. NO_TOKEN then makes Next report the last page.
                    nextPageToken = jobj.getString("nextPageToken");
                }catch (Exception e){
                    nextPageToken = "NO_TOKEN";
                }
                // The page is collected here and goes into storyItems on the UI thread, so the list
                // never changes under the ListView.
                final ArrayList<Items> page = new ArrayList<>();
                try {
                    JSONArray jarray = jobj.getJSONArray("items");
                    // Rows are added in response order. An entry without a title or an id throws
                    // and stops the loop at that entry.
                    for (int i=0;i<jarray.length();i++){
                        JSONObject jarrayO = jarray.getJSONObject(i);
                        String title = jarrayO.getString("title");
                        String storyId = jarrayO.getString("id");
                        page.add(new Items(storyId,title));
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Replace mode clears the list here, so a refresh never mixes old and
                            // new rows.
                            if(loadMode==0) {
                                storyItems.clear();
                            }
                            storyItems.addAll(page);
                            adapter.notifyDataSetChanged();
                            // When appending, the scroll target is the new size. For example, 20
                            // old rows plus 20 new ones gives 40, one past the last index, so the
                            // view moves to the end.
                            int position=0;
                            if(loadMode==1){
                                position = storyItems.size();
                            }
                            storiesList.smoothScrollToPosition(position);
                            // Dismissed only after the list is updated, so the blocking dialog
                            // covers the whole load.
                            progressDialog.dismiss();
                        }
                    });

                }catch(Exception e){
                    // Reached when "items" is absent or an entry lacks title or id. Rows read
                    // before the failure still go into the list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same update as the success path: replace mode clears the list before
                            // the partial page is added.
                            if(loadMode==0) {
                                storyItems.clear();
                            }
                            storyItems.addAll(page);
                            adapter.notifyDataSetChanged();
                            progressDialog.dismiss();
                            Toast.makeText(MotivationalStoryActivity.this,"No data found !!",Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }catch (Exception e){
                // Any network, status or top-level JSON failure lands here. The user is told, the
                // dialog is closed and the screen finishes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MotivationalStoryActivity.this,"Connection problem. Please try again later",Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        finish();

                    }
                });
                e.printStackTrace();
            }finally{
                // A failure while closing is ignored so that disconnect still runs.
                try { if (rd != null) rd.close(); } catch (Exception e) {}
                if (con != null) con.disconnect();
            }

        }
    }
}
