/*
 * Shows a scrolling list of history cards, each an image and a text, for the post whose id and
 * title come from the launching intent. onCreate wires the RecyclerView to an adapter over
 * historyCards, then fetchData starts a Job thread. Job downloads the post, parses it into cards
 * and, on the UI thread, swaps them into that same list and dismisses the progress dialog. The
 * refresh menu item repeats the fetch. An interstitial ad is loaded on about half of launches and
 * tried again with a coin toss on back or up, so it appears only when both draws succeed and
 * loading has finished.
 */
package dalrovia.singh.nitnem;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class ReadSikhHistoryCardsActivity extends AppCompatActivity {
    /**
     * Both are read from the intent in onCreate; postId becomes the last path segment of the
     * request URL in Job.
     */
    String postId,title;
    private Tracker mTracker;
    private Toolbar toolbar;
    ProgressDialog progressDialog;
    RecyclerView recyclerView;
    /**
     * The adapter holds this same list object, not a copy, so it must be changed only on the UI
     * thread and followed by a notify, as Job does.
     */
    ArrayList<HistoryCard> historyCards=new ArrayList<>();
    SikhHistoryListAdapter adapter;

    private InterstitialAd mAdMobInterstitialAd;
    /**
     * The null check covers launches where loadAd was never called; isLoaded skips the show while
     * the request is still pending or has failed.
     */
    private void showInterstitialAd() {
        if (mAdMobInterstitialAd != null && mAdMobInterstitialAd.isLoaded()) {
            mAdMobInterstitialAd.show();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Math.random returns a value in [0, 1), so the ad is tried on roughly half of back
        // presses.
        double rand=Math.random();
        if(rand>0.5)
            showInterstitialAd();
    }
    /**
     * Starts the download only when a network is reported as connected; otherwise a toast is shown
     * and the list keeps whatever it already had. Each call makes a new thread and a new dialog,
     * so a refresh repeats the whole fetch.
     */
    public void fetchData()
    {
        if (GlobalApp.isNetworkConnected(getBaseContext())) {
            Thread job = new Thread(new Job());
            job.start();
            progressDialog=new ProgressDialog(this);
            progressDialog.setTitle("Fetching Data");
            progressDialog.setMessage("Please wait...");
            // Back presses and outside taps can't close the dialog; before the fetch ends, the
            // only way out is its Cancel button, which dismisses it and finishes the activity.
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progressDialog.dismiss();
                    finish();
                }
            });
            progressDialog.show();
        } else {
            Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }
    public void loadAd()
    {
        // Each call makes a new ad object and starts loading it; showInterstitialAd shows it only
        // after loading has finished.
        mAdMobInterstitialAd = new InterstitialAd(this);
        mAdMobInterstitialAd.setAdUnitId(getString(R.string.nitnem_interstitial));
        AdRequest adRequestInterstitial =
                new AdRequest.Builder().addTestDevice("0514F25920964ABC0B810E77EC5B53F2").build();
        mAdMobInterstitialAd.loadAd(adRequestInterstitial);
    }
    /**
     * Runs off the main thread. It downloads the post JSON, splits its "content" field into cards
     * and puts them in place of the list's cards on the UI thread. Any failure, including one
     * malformed card, shows a toast and closes the activity.
     */
    class Job implements Runnable
    {
        @Override
        public void run()
        {
            final ArrayList<HistoryCard> cards=new ArrayList<>();
            HttpURLConnection c=null;
            BufferedReader bufferedReader=null;
            try
            {

                // The URL is built from GlobalApp parts, a fixed id, postId and the API key, and
                // the query asks for at most 50 results.
                URL url=new URL(GlobalApp.configPart8+"5773493296780810556"+GlobalApp.configPart9+"/"+postId+"?key="+GlobalApp.apiKey2+"&&maxResults=50");
                c=(HttpURLConnection) url.openConnection();
                // For many error statuses getInputStream throws an IOException, which leads to the
                // catch block below.
                bufferedReader=new BufferedReader(new InputStreamReader(c.getInputStream()));
                StringBuffer buffer=new StringBuffer();
                String response=null;
                // Any other non-OK status leaves the buffer empty; new JSONObject("") then throws,
                // so that case also ends with the toast and finish.
                if(c.getResponseCode()==HttpURLConnection.HTTP_OK)
                {
                    while((response=bufferedReader.readLine())!=null)
                        buffer.append(response+"\n");
                }
                JSONObject jsonObject=new JSONObject(buffer.toString());
                // getString throws when the key is absent, which also leads to the catch path.
                String content=jsonObject.getString("content");
                // Cards are separated by "~", each card is "url#text"
                StringTokenizer tokenizer1=new StringTokenizer(content,"~");
                while(tokenizer1.hasMoreTokens())
                {
                    String token1=tokenizer1.nextToken();
                    // A token with no "#" has no parts[1] and throws, which aborts the whole list.
                    // The text runs from the first "#", further "#" included.
                    String[] parts=token1.split("#",2);
                    // For content "a.jpg#First~b.jpg#Second#part" this gives two cards: (a.jpg,
                    // First) and (b.jpg, Second#part). StringTokenizer skips empty tokens, so a
                    // leading "~" or a "~~" adds no card.
                    HistoryCard card=new HistoryCard(parts[0],parts[1]);
                    cards.add(card);
                }
                // The adapter wraps historyCards, so the cards replace its content here on the UI
                // thread, followed by a notify.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Clearing before addAll replaces the cards instead of appending them, so
                        // a refresh doesn't duplicate the list.
                        historyCards.clear();
                        historyCards.addAll(cards);
                        adapter.notifyDataSetChanged();
                        progressDialog.dismiss();
                    }
                });


            }
            catch(Exception e)
            {
                // Toast, dialog and finish are posted to the UI thread. Every exception in the try
                // block ends here, from building the URL to a malformed card.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(ReadSikhHistoryCardsActivity.this, "Connection problem. Please try again later", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        finish();
                    }
                });
                e.printStackTrace();
            }
            finally
            {
                // This runs whether or not parsing succeeded; a failed close is ignored so that
                // disconnect still runs.
                try { if(bufferedReader!=null) bufferedReader.close(); } catch(Exception e) {}
                if(c!=null) c.disconnect();
            }
        }
    }
    /**
     * One card: an image address given to GlobalApp.loadImage, and a text shown in the row's
     * TextView.
     */
    class HistoryCard
    {
        String url,text;

        HistoryCard(String url,String text)
        {
            this.url=url;
            this.text=text;
        }

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_sikh_history_cards);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        AdView adView= (AdView) findViewById(R.id.admob);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("0514F25920964ABC0B810E77EC5B53F2").build();
        adView.loadAd(adRequest);

        title=getIntent().getStringExtra("title");
        postId=getIntent().getStringExtra("postid");
        recyclerView=(RecyclerView) findViewById(R.id.recycler_view);
        // The adapter is created over historyCards before fetchData runs, so Job's UI runnable
        // always finds it set.
        adapter=new SikhHistoryListAdapter(historyCards);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        GlobalApp.setupActionBar(this,title,false,false);
        fetchData();
        double rand=Math.random();
        if(rand>0.5)
            loadAd();
        // mTracker is set here and used in onResume, which runs after onCreate.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.motivational_stories, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home)
        {
            // Up finishes the activity first, then tries the interstitial with even odds.
            finish();
            double rand=Math.random();
            if(rand>0.5)
                showInterstitialAd();
        }
        else if(item.getItemId()==R.id.refresh)
            fetchData();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds each card's text and image. It reads the list it was given directly, so changes to
     * historyCards show up after a notify.
     */
    public class SikhHistoryListAdapter extends RecyclerView.Adapter<SikhHistoryListAdapter.MyViewHolder> {

        private List<HistoryCard> cards;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView tv;
            public ImageView iv;

            public MyViewHolder(View view) {
                super(view);
                tv = (TextView) view.findViewById(R.id.tv_data);
                iv = (ImageView) view.findViewById(R.id.iv_img);
            }
        }


        public SikhHistoryListAdapter(List<HistoryCard> cards) {
            this.cards = cards;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.single_sikh_history_card, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            HistoryCard card = cards.get(position);
            // Both the text and the image are set on every bind, so a recycled holder never keeps
            // an earlier card's content.
            holder.tv.setText(card.getText());
            GlobalApp.loadImage(holder.iv,card.getUrl(),R.drawable.placeholder);
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reports a screen view under this fixed name.
        mTracker.setScreenName("ReadSikhHistoryCardsActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
