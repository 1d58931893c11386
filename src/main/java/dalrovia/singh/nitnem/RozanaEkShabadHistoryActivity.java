/*
 * Lists recent shabads and opens the tapped one in PlayerActivity. onCreate builds shabadItems and
 * its adapter, shows a progress dialog and starts FetchRozanaEkShabadHistoryList on a new thread
 * with the list, the adapter and this activity. The dialog is dismissed when a
 * "history_ek_shabad_fetched" broadcast reaches fetchReceiver, which is registered only between
 * onResume and onPause. An interstitial is loaded on every launch and tried on back or up.
 */
package dalrovia.singh.nitnem;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class RozanaEkShabadHistoryActivity extends AppCompatActivity {
    InterstitialAd interstitialAd;
    ListView listView;
    ProgressDialog progressDialog;
    /**
     * The adapter and the fetch thread use this same list object, and item clicks read it by
     * position, so its order must match the ListView rows.
     */
    ArrayList<RozanShabadHistoryItem> shabadItems;
    private Toolbar toolbar;

    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public void loadAd()
    {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.nitnem_interstitial));
        AdRequest adRequestInterstitial =
                new AdRequest.Builder().addTestDevice("0514F25920964ABC0B810E77EC5B53F2").build();
        interstitialAd.loadAd(adRequestInterstitial);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showInterstitialAd();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rozana_ek_shabad_history);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        GlobalApp.setupActionBar(this,"Rozana Ek Shabad (Last Five Shabads)",false,false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        listView=(ListView)findViewById(R.id.lv1);
        shabadItems=new ArrayList<RozanShabadHistoryItem>();
        RozanaEkShabadHistoryListAdapter adapter=new RozanaEkShabadHistoryListAdapter(shabadItems);
        listView.setAdapter(adapter);

        progressDialog=new ProgressDialog(this);
        progressDialog.setTitle("Fetching Data");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        // Until the broadcast arrives, only this Cancel button closes the dialog, and it also
        // finishes the activity.
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.dismiss();
                finish();
            }
        });
        progressDialog.show();

        new Thread(new FetchRozanaEkShabadHistoryList(shabadItems,adapter,this)).start();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no network the tap does nothing, not even a message.
                if (GlobalApp.isNetworkConnected(RozanaEkShabadHistoryActivity.this)) {
                    Intent intent = new Intent(getBaseContext(), PlayerActivity.class);
                    // If a PlayerActivity is already in this task, the activities above it are
                    // cleared instead of stacking another copy on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("url", shabadItems.get(position).url);
                    intent.putExtra("from", "rozana_ek_shabad");
                    intent.putExtra("title", "Rozana Ek Shabad");
                    intent.putExtra("shabad_id", shabadItems.get(position).shabadId);
                    // Joins title and details, so title "X" with details "Y" gives "X (Y)".
                    intent.putExtra("desc", shabadItems.get(position).title + " ("+ shabadItems.get(position).details +")");
                    intent.putExtra("logo", "file:///android_asset/channel_logos/crozanaekshabadradio.png");
                    intent.putExtra("is_live",true);
                    RozanaEkShabadHistoryActivity.this.startActivity(intent);
                }
            }
        });

        AdView adView= (AdView) findViewById(R.id.admob);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("0514F25920964ABC0B810E77EC5B53F2").build();
        adView.loadAd(adRequest);
        loadAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home)
        {
            // Up tries the interstitial first and then finishes.
            showInterstitialAd();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, so the receiver is active only while the
        // activity is in the foreground.
        this.unregisterReceiver(fetchReceiver);
    }

    BroadcastReceiver fetchReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("history_ek_shabad_fetched")) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter fetchFilter = new IntentFilter(
                "history_ek_shabad_fetched");
        this.registerReceiver(fetchReceiver, fetchFilter);
    }
}
