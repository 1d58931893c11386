/*
 * Shows newspapers from a fixed list in a grid and, only when the device is online, opens the
 * tapped paper's link in another activity. The entries live in the activity's newspapers list,
 * which loadNewspapers fills for a category before refreshing the adapter and scrolling the grid
 * to the top. The inner adapter and the click listener both index that same list by position.
 * onCreate connects the grid, fills the list only when it is empty, and requests a banner ad.
 */
package dalrovia.singh.nitnem;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Grid of newspapers. Tapping one opens it in FacebookPageActivity.
 */
public class PunjabiNewspapersActivity extends AppCompatActivity
{
    private Toolbar toolbar;
    GridView newsGrid;
    /**
     * Reads the outer newspapers list directly, so the list must change only on the main thread
     * and be followed by notifyDataSetChanged.
     */
    public class NewsPaperListAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // The cell count follows the list size, so an empty list shows an empty grid.
            return newspapers.size();
        }

        @Override
        public Object getItem(int i)
        {
            return newspapers.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            // The id is just the position, matching how the click listener indexes the list.
            return i;
        }

        @Override
        public View getView(int i,
                            View view,
                            ViewGroup viewGroup)
        {
            // A new cell is inflated on each call and filled from the entry at position i.
            View v=LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_item_news_paper,viewGroup,false);
            TextView name=(TextView) v.findViewById(R.id.tv_news_paper_name);
            ImageView logo=(ImageView) v.findViewById(R.id.iv_logo);
            TextView language=(TextView)v.findViewById(R.id.tv_language);
            name.setText(newspapers.get(i).name);
            GlobalApp.loadImage(logo,"file:///android_asset/newspaper_logos/"+newspapers.get(i).logo);
            language.setText(newspapers.get(i).language);
            return v;
        }
    }
    NewsPaperListAdapter adapter;
    /**
     * Filled by loadNewspapers and read by the adapter and the click handler.
     */
    ArrayList<NewsPaper> newspapers=new ArrayList<>();
    /**
     * Only category 0 has entries; any other value loads nothing.
     */
    int category=0;
    /**
     * Appends without clearing first, so calling it twice with 0 would list every paper twice; any
     * other category adds nothing but still refreshes and scrolls to the top.
     */
    void loadNewspapers(int category)
{
    if(category==0)
    {
        // Each entry is display name, link opened on tap, logo asset file name, and language
        // label.
        newspapers.add(new NewsPaper("Jag Bani","http://m.jagbani.punjabkesari.in/","jagbani_logo.jpg","Punjabi"));
        newspapers.add(new NewsPaper("Rozana Spokesman","http://rozanaspokesman.com/","rozanaspokesman.gif","Punjabi"));
        newspapers.add(new NewsPaper("Punjab Kesri","http://www.punjabkesari.in/","punjab_kesari.jpg","Punjabi"));
        newspapers.add(new NewsPaper("ABP Sanjha","http://abpsanjha.abplive.in/","abp_sanjha.jpg","Punjabi"));
        newspapers.add(new NewsPaper("Parvasi","http://parvasinewspaper.com/","parvasi.png","Punjabi"));
        newspapers.add(new NewsPaper("Ajj Di Awaz","http://ajdiawaaz.com/home-page.html","ajdiawaaz.gif","Punjabi"));
        newspapers.add(new NewsPaper("Aashiana","http://dailyaashiana.com/","aashiana.png","Punjabi"));
        newspapers.add(new NewsPaper("Ajit Weekly","http://ajitweekly.com/","ajit_weekly.png","Punjabi"));
        newspapers.add(new NewsPaper("Nawan Zamana","http://nawanzamana.in/","nawan_zamana.png","Punjabi"));
        newspapers.add(new NewsPaper("Punjab Times","http://www.dailypunjabtimes.com/","punjab_times.png","Punjabi"));
        newspapers.add(new NewsPaper("Indo Times","http://indotimes.com.au/","indo_times.png","Punjabi"));
        newspapers.add(new NewsPaper("Punjab Infoline","http://m.punjabinfoline.com/","punjab_infoline.png","Punjabi"));
        newspapers.add(new NewsPaper("Nirpakh Awaz","http://nirpakhawaaz.com/","nirpakh_awaz.png","Punjabi"));
        newspapers.add(new NewsPaper("Hamdard","http://dailyhamdard.com/","hamdard.png","Punjabi"));
        newspapers.add(new NewsPaper("Punjab Post","http://punjabpost.in/","punjab_post.png","Punjabi"));
        newspapers.add(new NewsPaper("The Tribune","http://tribuneindia.com/","the_tribune.png","Punjabi"));
        newspapers.add(new NewsPaper("Sky Hawk Times","http://skyhawktimes.com/","sky_hawk_times.png","Punjabi"));
        newspapers.add(new NewsPaper("Yes Punjab","http://yespunjab.com/","yespunjab.png","Punjabi"));
        newspapers.add(new NewsPaper("Charhdikala","http://charhdikala.com/","chardikala.png","Punjabi"));
        newspapers.add(new NewsPaper("Ajit Jalandhar","http://beta.ajitjalandhar.com/","ajit_logo.gif","Punjabi"));
        newspapers.add(new NewsPaper("Punjabi Jagran","http://punjabi.jagran.com/","punjabijagran.gif","Punjabi"));
        newspapers.add(new NewsPaper("Punjabi Tribune","http://punjabitribuneonline.com/","punjabi_tribune.png","Punjabi"));
        newspapers.add(new NewsPaper("Punjab Star News","http://punjabstarnews.com/","punjab_star_news.png","Punjabi"));
        newspapers.add(new NewsPaper("String Operation","http://stingoperation.us/","string_operation.png","Punjabi"));
        newspapers.add(new NewsPaper("Jammu Parbhat","http://jammuprabhat.com/","jammu_parbhat.png","Punjabi"));
        newspapers.add(new NewsPaper("Quomi Ekta","http://www.quamiekta.com/","quomi_ekta.png","Punjabi"));
        newspapers.add(new NewsPaper("Ambedkar Times","http://m.ambedkartimes.com/","ambedkar_times.png","Punjabi"));
        newspapers.add(new NewsPaper("Azad Soch","http://azadsoach.com/","azad_soch.png","Punjabi"));
        newspapers.add(new NewsPaper("Khulli Soch","http://khulisoch.com/","khulli_soch.png","Punjabi"));
        newspapers.add(new NewsPaper("Pehredar","http://dailypehredar.com/Default.aspx","pehredar.gif","Punjabi"));
    }

    // Needed after the adds so the grid redraws; it relies on adapter and newsGrid already being
    // set, which onCreate does before calling this.
    adapter.notifyDataSetChanged();
    newsGrid.smoothScrollToPositionFromTop(0, 0);
}

    /**
     * Plain holder whose four fields are read directly by the adapter and the click listener.
     */
    class NewsPaper
{
    String name,link,logo,language;

    public NewsPaper(String name,
                     String link,
                     String logo,
                     String language)
    {
        this.name = name;
        this.link = link;
        this.logo = logo;
        this.language = language;
    }

}
    private AdView mAdMobAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punjabi_newspapers);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GlobalApp.setupActionBar(this,"Punjabi Newspapers",false,false);
        newsGrid=(GridView) findViewById(R.id.lv_news_papers);
        // The adapter must exist before loadNewspapers runs, since that method notifies it.
        adapter=new NewsPaperListAdapter();
        newsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView,
                                    View view,
                                    int i,
                                    long l) {
                // When offline, a tap shows only a toast and opens nothing.
                if(!GlobalApp.isNetworkConnected(getBaseContext()))
                {
                    GlobalApp.showToast(getBaseContext(),"Check your internet connection");
                }
                else
                {
                    Intent intent = new Intent(getBaseContext(), FacebookPageActivity.class);

                    // Clears any activities above an existing FacebookPageActivity instead of
                    // stacking another one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Position i indexes newspapers directly, the same list the adapter draws
                    // from.
                    intent.putExtra("link",newspapers.get(i).link);
                    intent.putExtra("name",newspapers.get(i).name);
                    startActivity(intent);
                }

            }
        });
        newsGrid.setAdapter(adapter);
        // The size check keeps the list from being filled a second time on this instance.
        if(newspapers.size()==0)
            loadNewspapers(category);
        mAdMobAdView = findViewById(R.id.admob);
        // Builds the banner ad request and loads it into the ad view from the layout.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mAdMobAdView.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item)
    {
        final int itemId=item.getItemId();
        // The toolbar's up arrow finishes this activity; the item is still passed to super
        // afterwards.
        if(itemId==android.R.id.home)finish();
        return super.onOptionsItemSelected(item);
    }

}
