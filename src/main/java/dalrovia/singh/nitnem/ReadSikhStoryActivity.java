/*
 * Shows one story: the "content" of a post fetched by blogId and postId, shown as text with an
 * optional leading image. onCreate binds the text and image views, then fetchData runs the
 * Runnable from fetchJob on a new thread. Job downloads the JSON and, on the UI thread, either
 * splits off an image URL or sets the whole content as text, then dismisses the progress dialog. A
 * failure shows a toast and closes the activity. An interstitial is loaded on about half of
 * launches and tried on every back or up.
 */
package dalrovia.singh.nitnem;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class ReadSikhStoryActivity extends AppCompatActivity {
    /**
     * blogId and postId are placed into the request URL together with the GlobalApp parts and the
     * key.
     */
    String postId,title,blogId = "3888010892077515360";
    /**
     * Passed to setContentView; the layout must contain the toolbar, admob, tvstory and iv views
     * that onCreate looks up.
     */
    int layoutId = R.layout.activity_read_sikh_story;
    private Toolbar toolbar;
    ProgressDialog progressDialog;
    TextView textView;
    ImageView imageView;
    private InterstitialAd mAdMobInterstitialAd;
    private void showInterstitialAd() {
        if (mAdMobInterstitialAd != null && mAdMobInterstitialAd.isLoaded()) {
            mAdMobInterstitialAd.show();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The show is tried on every back press, but it still appears only if loadAd ran and its
        // load has finished.
        showInterstitialAd();
    }
    /**
     * The worker that fetchData starts: the post read from the blog.
     */
    Runnable fetchJob() {
        return new Job();
    }
    /**
     * Runs only with a network connection. Each call starts a new thread with whatever fetchJob
     * returns and shows a new dialog that can't be cancelled; its Cancel button finishes the
     * activity.
     */
    public void fetchData()
    {
        if (GlobalApp.isNetworkConnected(getBaseContext())) {
            Thread job = new Thread(fetchJob());
            job.start();
            progressDialog=new ProgressDialog(this);
            progressDialog.setTitle("Fetching Story");
            progressDialog.setMessage("Please wait...");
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
        mAdMobInterstitialAd = new InterstitialAd(this);
        mAdMobInterstitialAd.setAdUnitId(getString(R.string.nitnem_interstitial));
        AdRequest adRequestInterstitial =
                new AdRequest.Builder().addTestDevice("0514F25920964ABC0B810E77EC5B53F2").build();
        mAdMobInterstitialAd.loadAd(adRequestInterstitial);
    }
    class Job implements Runnable
    {
        @Override
        public void run()
        {
            HttpURLConnection c=null;
            BufferedReader bufferedReader=null;
            try
            {

                // This URL has no maxResults parameter; it ends with the key.
                URL url=new URL(GlobalApp.configPart8+blogId+GlobalApp.configPart9+"/"+postId+"?key="+GlobalApp.apiKey2);
                c=(HttpURLConnection) url.openConnection();
                bufferedReader=new BufferedReader(new InputStreamReader(c.getInputStream()));
                StringBuffer buffer=new StringBuffer();
                String response=null;
                // A non-OK status leaves the buffer empty, so the JSONObject constructor throws
                // and the catch path runs.
                if(c.getResponseCode()==HttpURLConnection.HTTP_OK)
                {
                    while((response=bufferedReader.readLine())!=null)
                        buffer.append(response+"\n");
                }
                JSONObject jsonObject=new JSONObject(buffer.toString());
                // It is final so the UI-thread runnable below can read it.
                final String content=jsonObject.getString("content");

                runOnUiThread(new Runnable() {
                    public void run() {
                        // Content may begin with "imageurl@<url>#" followed by the story text
                        if(content.startsWith("imageurl")) {
                            // The image view is made visible only for this format; otherwise it
                            // keeps the visibility set by the layout.
                            imageView.setVisibility(View.VISIBLE);
                            String[] parts = content.split("#", 2);
                            StringTokenizer tokenizerUrl = new StringTokenizer(parts[0], "@");
                            tokenizerUrl.nextToken();
                            String attrVal = tokenizerUrl.hasMoreTokens() ? tokenizerUrl.nextToken() : null;
                            GlobalApp.loadImage(imageView,attrVal,R.drawable.placeholder);
                            // With no "#", the whole content counts as the URL part and the text
                            // is empty.
                            textView.setText(parts.length > 1 ? parts[1] : "");
                        }
                        else
                            textView.setText(content);
                        progressDialog.dismiss();
                    }
                });


            }
            catch(Exception e)
            {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(ReadSikhStoryActivity.this, "Connection problem. Please try again later", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        finish();
                    }
                });
                e.printStackTrace();
            }
            finally
            {
                // Closing the reader and disconnecting run on both the success and the failure
                // path; a failed close is ignored so that disconnect still runs.
                try { if(bufferedReader!=null) bufferedReader.close(); } catch(Exception e) {}
                if(c!=null) c.disconnect();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        AdView adView= (AdView) findViewById(R.id.admob);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("0514F25920964ABC0B810E77EC5B53F2").build();
        adView.loadAd(adRequest);
        // The views are looked up before fetchData because Job's UI runnable writes to them.
        textView=(TextView) findViewById(R.id.tvstory);
        imageView=(ImageView)findViewById(R.id.iv);

        title=getIntent().getStringExtra("title");
        postId=getIntent().getStringExtra("postid");
        GlobalApp.setupActionBar(this,title,false,false);
        fetchData();
        double rand=Math.random();
        if(rand>0.5)
            loadAd();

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
            finish();
            // Up finishes the activity and then tries the interstitial on every press.
            showInterstitialAd();
        }
        else if(item.getItemId()==R.id.refresh)
            fetchData();
        return super.onOptionsItemSelected(item);
    }
}
