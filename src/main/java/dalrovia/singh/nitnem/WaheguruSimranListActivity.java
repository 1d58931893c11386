/*
 * Shows a list that is fetched on a worker thread and opens a tapped item. onCreate registers
 * fetchedReceiver for fetchedAction and then starts the job from fetchJob. When the broadcast
 * arrives, the receiver rebuilds rows through showFetched and refreshes the adapter. A subclass
 * can replace screenTitle, fetchedAction, fetchJob, showFetched and open. The adapter and the
 * click handling only ever deal with string arrays, so they need no change for other item types.
 */
package dalrovia.singh.nitnem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Lists the simran tracks that FetchWaheguruSimranList fetches. Tapping one plays it, looping, in
 * PlayerActivity. GurdwaraVirtualTourListActivity sets its own list, fetcher and tap.
 */
public class WaheguruSimranListActivity extends AppCompatActivity {

    /**
     * Read in onCreate, so a subclass must set it, like fetchedAction, in its constructor or field
     * initializer.
     */
    String screenTitle = "Waheguru Simran";
    String fetchedAction = "simran_data_fetched";
    /**
     * Filled by FetchWaheguruSimranList on its worker, and read only after the fetched broadcast.
     */
    ArrayList<WaheguruSimran> simrans = new ArrayList<>();
    /**
     * What the list shows: name, description, logo and url of each item. The fetcher fills its
     * own list on a worker; the rows are copied from it on the UI thread once it is done.
     */
    ArrayList<String[]> rows = new ArrayList<>();
    ListView list;
    BaseAdapter adapter;

    Runnable fetchJob() {
        return new FetchWaheguruSimranList(simrans, this);
    }

    /**
     * Appends one row per track in the order name, description, logo, url. The adapter and open
     * index the row in that same order.
     */
    void showFetched() {
        for (WaheguruSimran simran : simrans) {
            rows.add(new String[]{simran.name, simran.description, simran.logo, simran.url});
        }
    }

    void open(String[] row) {
        Intent intent = new Intent(getBaseContext(), PlayerActivity.class);
        intent.putExtra("title", row[0]);
        intent.putExtra("desc", row[1]);
        intent.putExtra("logo", row[2]);
        intent.putExtra("url", row[3]);
        intent.putExtra("from", "waheguru simran");
        startActivity(intent);
    }

    BroadcastReceiver fetchedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing first means a repeated broadcast replaces the rows instead of doubling
            // them.
            rows.clear();
            showFetched();
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_apps);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GlobalApp.setupActionBar(this, screenTitle, false, false);
        list = (ListView) findViewById(R.id.lv);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public Object getItem(int i) {
                return rows.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // A new row is inflated on every call. item[3], the url, is not displayed and is
                // used only when the row is tapped.
                view = LayoutInflater.from(getBaseContext()).inflate(R.layout.single_item_other_apps, viewGroup, false);
                String[] item = rows.get(i);
                ((TextView) view.findViewById(R.id.title)).setText(item[0]);
                ((TextView) view.findViewById(R.id.desc)).setText(item[1]);
                GlobalApp.loadImage((ImageView) view.findViewById(R.id.logo), item[2], R.drawable.placeholder);
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                open(rows.get(i));
            }
        });
        // The receiver is registered before the job starts, so the broadcast can't arrive before
        // anything listens. It stays registered until onDestroy, so a fetch that finishes while
        // the screen is stopped still fills the list.
        registerReceiver(fetchedReceiver, new IntentFilter(fetchedAction));
        new Thread(fetchJob()).start();
        AdView mAdView = (AdView) findViewById(R.id.admob);
        mAdView.loadAd(new AdRequest.Builder().addTestDevice("0514F25920964ABC0B810E77EC5B53F2").build());
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, which keeps the receiver for the activity's
        // whole life.
        unregisterReceiver(fetchedReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
