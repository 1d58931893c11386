/*
 * Shows a fixed list of eight other apps with logos and descriptions, and asks before opening the
 * developer's store page on a tap. The entries are only for display: every tap leads to the same
 * store address, and the link field, empty in each entry here, is never read. A banner ad loads on
 * create, and an interstitial is loaded alongside it. The interstitial is shown only on a
 * back-button press, and only once it has finished loading.
 */
package dalrovia.singh.nitnem;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class OtherAppsActivity extends AppCompatActivity {

    ListView appList;
    ArrayList<OtherApps> apps = new ArrayList<OtherApps>();
    private Toolbar toolbar;
    /**
     * Created, with loading started, in onCreate; until then it is null, which showInterstitialAd
     * checks.
     */
    private InterstitialAd mAdMobInterstitialAd;
    OtherAppsAdapter adapter;

    private void showInterstitialAd() {
        // isLoaded is false while the request is pending or after it has failed, so nothing shows
        // then, and no retry is made.
        if (mAdMobInterstitialAd != null && mAdMobInterstitialAd.isLoaded()) {
            mAdMobInterstitialAd.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, so the ad is shown after finishing has begun; the Up
        // path in onOptionsItemSelected never shows it.
        super.onBackPressed();
        showInterstitialAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_apps);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        appList = (ListView) findViewById(R.id.lv);
        adapter = new OtherAppsAdapter();
        // The last argument is the link, empty for every entry; each drawable id must exist in
        // resources.
        apps.add(new OtherApps(R.drawable.logo_sikhism, "Nitnem/Sikhism", "Nitnem, Live Kirtan, Audios, Videos, Hukamnama, Search Shabad & many more...", ""));
        apps.add(new OtherApps(R.drawable.logo_sukhmani_sahib, "Sukhmani Sahib", "Treasure of peace", ""));
        apps.add(new OtherApps(R.drawable.logo_waheguru_simran, "Waheguru Simran", "The Divine Meditation", ""));
        apps.add(new OtherApps(R.drawable.logo_live_kirtan, "Live Kirtan", "Live Kirtan from various Gurdwaras arround the world", ""));
        apps.add(new OtherApps(R.drawable.logo_nanakshahi, "Nanakshahi Calendar", "Sikh Jantri with all Sikh Historical Days, Gurpurab Dates, Sheedi Divas, Gurgaddi Divas", ""));
        apps.add(new OtherApps(R.drawable.logo_nitnem, "Nitnem Sahib", "Nitnem Sahib Banis", ""));
        apps.add(new OtherApps(R.drawable.logo_sikhi, "Sikhi", "Nitnem, Live Kirtan, Audios, Videos, Hukamnama, Search Shabad & many more...", ""));
        apps.add(new OtherApps(R.drawable.logo_punjabi_newspapes, "Punjabi Newspapers", "All popular Punjabi newspapers and news websites", ""));

        appList.setAdapter(adapter);
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The network is checked before the dialog, so an offline tap shows only a toast.
                if (GlobalApp.isNetworkConnected(OtherAppsActivity.this)) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(OtherAppsActivity.this);
                    alertDialog.setTitle("Other Applications");
                    alertDialog.setMessage("Are you sure want to open Google Play Store to install or view our other applications ? ");
                    alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // The same page opens for every entry; the tapped position is not
                            // used.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
                            startActivity(intent);
                        }
                    });
                    alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    // Not cancelable, so the user must choose YES or NO; back presses and taps
                    // outside do nothing.
                    alertDialog.setCancelable(false);
                    AlertDialog dialog = alertDialog.create();
                    dialog.show();
                } else {
                    Toast.makeText(OtherAppsActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        GlobalApp.setupActionBar(this, "Other Apps", false, false);
        AdView mAdView = (AdView) findViewById(R.id.admob);
        // The banner and the interstitial get separate requests; the variable is reused for the
        // second.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("0514F25920964ABC0B810E77EC5B53F2").build();
        mAdView.loadAd(adRequest);
        mAdMobInterstitialAd = new InterstitialAd(this);
        // The ad unit id comes from a string resource, so switching units needs no code change.
        mAdMobInterstitialAd.setAdUnitId(getString(R.string.nitnem_interstitial));
        adRequest = new AdRequest.Builder().addTestDevice("0514F25920964ABC0B810E77EC5B53F2").build();

        mAdMobInterstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up finishes the screen without the interstitial that the back button would show.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Display data for one row: the drawable id, title, description and a link string.
     */
    class OtherApps {
        int logoResId;
        String title, description, link;

        public OtherApps(int logoResId, String title, String description, String link) {
            this.logoResId = logoResId;
            this.title = title;
            this.description = description;
            this.link = link;
        }
    }

    /**
     * Adapter over apps that inflates a new row per position and fills in the logo, title and
     * description.
     */
    class OtherAppsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int i) {
            return apps.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates with the activity's base context, not the parent view's context.
            view = LayoutInflater.from(getBaseContext()).inflate(R.layout.single_item_other_apps, viewGroup, false);
            ImageView logo;
            TextView title, desc;
            logo = (ImageView) view.findViewById(R.id.logo);
            title = (TextView) view.findViewById(R.id.title);
            desc = (TextView) view.findViewById(R.id.desc);
            OtherApps otherApps = (OtherApps) getItem(i);
            logo.setImageResource(otherApps.logoResId);
            title.setText(otherApps.title);
            desc.setText(otherApps.description);
            return view;
        }
    }
}
