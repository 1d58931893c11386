/*
 * Shows daily updates in a searchable RecyclerView. onCreate builds DailyUpdatesListAdapter over
 * the activity's updates list, shows a modal progress dialog and registers updateReceiver for the
 * "daily_updates_data_fetched" action. It then starts FetchDailyUpdatesList on a new thread,
 * passing the same list and this activity. When the broadcast arrives, the receiver dismisses the
 * dialog and refreshes the adapter, which reads the shared list. Search text is passed to the
 * adapter's filter, and a tapped row opens ReadDailyUpdatesActivity with the item's id when the
 * device is online.
 */
package dalrovia.singh.nitnem;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class DailyUpdatesNewActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private DailyUpdatesListAdapter mAdapter;
    /**
     * Shared by reference with the adapter and FetchDailyUpdatesList, so the adapter shows
     * whatever this list holds when it is notified.
     */
    ArrayList<DailyUpdate> updates = new ArrayList<>();
    private Toolbar toolbar;

    ProgressDialog progressDialog;

    /**
     * Starts a fresh thread on each call; onCreate calls it once, after the receiver is
     * registered.
     */
    void fetchList() {
        new Thread(new FetchDailyUpdatesList(updates, this)).start();
    }

    /**
     * Registered from create to destroy, so a list fetched while the screen is paused still
     * dismisses the dialog and shows when the user returns.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // progressDialog and mAdapter are both assigned in onCreate before the receiver is
            // registered, so neither is null here.
            if (intent.getAction().equals("daily_updates_data_fetched")) {
                progressDialog.dismiss();
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_updates_new);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        GlobalApp.setupActionBar(this, "Daily Updates", false, false);

        // ADmob integration
        AdView av = (AdView) findViewById(R.id.admob);
        av.loadAd(new AdRequest.Builder().addTestDevice("099EF32F37C81FC8787C68F31A8D706F").build());

        // --------ADD RECYCLER VIEW CODE-----------

        mRecyclerView = (RecyclerView) findViewById(R.id.rv1);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // specify an adapter
        DailyUpdatesListAdapter.OnItemClickListener listener = new DailyUpdatesListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DailyUpdate item) {
                // The network is checked at tap time; when offline, a red snackbar shows and no
                // screen opens.
                if (!GlobalApp.isNetworkConnected(DailyUpdatesNewActivity.this)) {
                    Snackbar sn = Snackbar.make(mRecyclerView, "Check your internet connection.", Snackbar.LENGTH_LONG);
                    sn.getView().setBackgroundColor(Color.parseColor("#B71C1C"));
                    sn.show();
                    return;
                }

                Intent intent = new Intent(getBaseContext(), ReadDailyUpdatesActivity.class);
                // The extra here is named "id", unlike the "postid" and "title" extras that
                // DailyUpdatesActivity sends.
                intent.putExtra("id", item.getId());
                startActivity(intent);

            }
        };

        mAdapter = new DailyUpdatesListAdapter(getBaseContext(), updates, listener);
        mRecyclerView.setAdapter(mAdapter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Fetching List");
        progressDialog.setMessage("Please wait...");
        // Back cannot dismiss the dialog; it closes only through Cancel, which also finishes the
        // activity, or through the fetched broadcast.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.dismiss();
                DailyUpdatesNewActivity.this.finish();
            }
        });
        progressDialog.show();

        IntentFilter intentFilter = new IntentFilter("daily_updates_data_fetched");
        // Registering before fetchList starts the thread means the completion broadcast cannot be
        // sent before a receiver exists.
        registerReceiver(updateReceiver, intentFilter);
        fetchList();
    }

    private SearchView searchView;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_waheguru_simran_list, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchItem = menu.findItem(R.id.search_channel);

        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Lets the expanded search field use the full toolbar width instead of the default
        // maximum.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when query text changes
                mAdapter.getFilter().filter(query);
                // Each keystroke refilters; returning false leaves the SearchView's own handling
                // in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting applies the same filter; returning false lets the SearchView also run
                // its default submit handling.
                mAdapter.getFilter().filter(query);
                return false;
            }
        });
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home finishes the activity without returning early, so the share check and super still
        // run.
        if (id == android.R.id.home) {
            finish();
        }

        if (item.getItemId() == R.id.share) {
            GlobalApp.shareApp(DailyUpdatesNewActivity.this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver is never unregistered twice or
        // left registered.
        unregisterReceiver(updateReceiver);
    }
}
