/*
 * Shows a RecyclerView list of entries read from the asset sggs/t2.txt and opens
 * ReadGurbaniActivity at the tapped entry's page. onCreate builds the toolbar, the fonts and the
 * RecyclerView, creates TatkraShabdanKaAdapter over the items list with a click listener, then
 * calls loadItems. loadItems parses the asset on a worker thread and appends the result to items
 * on the UI thread. The adapter keeps the same list object it was given, so appending to items and
 * notifying mAdapter is how the rows appear. A banner ad is requested last.
 */
package dalrovia.singh.nitnem;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TatkraShabdanKaActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView   mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private TatkraShabdanKaAdapter mAdapter;

    /**
     * This list object is handed to the adapter in onCreate, so it must be changed in place, as
     * addAll does, and never replaced with a new list.
     */
    ArrayList<TatkraShabdanKaItem> items = new ArrayList<TatkraShabdanKaItem>();
    /**
     * Reads every line into a local list on a worker thread and only then posts the append, so the
     * RecyclerView never sees a partly read file.
     */
    void loadItems(){

        (new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<TatkraShabdanKaItem> loaded = new ArrayList<TatkraShabdanKaItem>();
                BufferedReader bufferedReader = null;
                try{
                    // Each line is "text~pageNo"
                    InputStream inputStream = getAssets().open("sggs/t2.txt");
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;


                    // Ends at end of file, when readLine returns null; an empty asset leaves items
                    // empty.
                    for( ; ; ){
                        line = bufferedReader.readLine();
                        if(line == null) break;
                        // A line such as "abc~7" gives text "abc" and pageNo 7. A line with no
                        // "~", or with a page that is not a number, throws and jumps to the catch,
                        // so nothing from the file is posted.
                        String[] s = line.split("~");
                        loaded.add(new TatkraShabdanKaItem(Integer.parseInt(s[1]),s[0]));
                    }
                    // mAdapter wraps items, so the lines go into it and the adapter is told about
                    // the change, both on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            items.addAll(loaded);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }catch (Exception ex){
                    // Any failure, including a missing asset, is only printed, and the list stays
                    // empty.
                    ex.printStackTrace();
                }finally{
                    // Closing in finally releases the asset stream whether or not the read failed;
                    // an error on close is ignored.
                    try { if (bufferedReader != null) bufferedReader.close(); } catch (Exception e) {}
                }

            }
        })).start();


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tatkra_shabdan_ka);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GlobalApp.setupActionBar(this,"qqkrw SbdW kw",true,false);
        TextView tvTitle1 = findViewById(R.id.tvTitle1);
        TextView tvTitle2 = findViewById(R.id.tvTitle2);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "WebAkharThick.ttf");
        tvTitle1.setTypeface(typeface);
        tvTitle2.setTypeface(typeface);



        // Create RecyclerView


        mRecyclerView = (RecyclerView) findViewById(R.id.rv1);

        // Tells RecyclerView that adapter changes do not alter its own size, so a data change does
        // not trigger a relayout of the parent.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Draws a divider line between rows of the vertical list.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // The listener receives the bound item itself rather than a position, so it reads pageNo
        // and text straight from it.
        TatkraShabdanKaAdapter.OnItemClickListener listener = new TatkraShabdanKaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TatkraShabdanKaItem item) {
                // The network check comes before the Intent is built, so with no connection the
                // screen only shows a toast.
                if(!GlobalApp.isNetworkConnected(getBaseContext())){
                    GlobalApp.showToast(getBaseContext(),"Check your internet connection");
                    return;
                }
                Intent intent;

                intent = new Intent(getBaseContext(), ReadGurbaniActivity.class);
                // putExtra with a char stores a char extra, so the receiving screen must read it
                // with getCharExtra.
                intent.putExtra("ch",'G');
                intent.putExtra("page_no",item.pageNo);
                intent.putExtra("extra",item.text);


                startActivity(intent);
            }
        };

        // The adapter stores this context in a static field, and each ViewHolder uses it to load
        // the row font. items is passed as the same object, not a copy.
        mAdapter = new TatkraShabdanKaAdapter(getBaseContext(), items, listener);
        mRecyclerView.setAdapter(mAdapter);


        // Called after mAdapter is assigned, so the posted notifyDataSetChanged always finds it
        // set.
        loadItems();
        //Ads
        AdView mAdView = (AdView) findViewById(R.id.admob);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            // The up arrow finishes this screen, and the result still comes from the superclass.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
