/*
 * Fetches one blog post, identified by the "postid" intent extra, on a background thread while a
 * modal progress dialog is shown. The fetched content is then displayed on the UI thread,
 * optionally with an image. Job builds the request URL from GlobalApp settings and the post id,
 * parses the JSON reply and takes its "content" string. Any failure shows a toast and closes the
 * activity. The refresh menu item repeats the whole fetch, and an interstitial loaded in onCreate
 * is shown on back or home.
 */
package dalrovia.singh.nitnem;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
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

public class ReadSantMaskeenJiActivity extends AppCompatActivity {

    ProgressDialog progressDialog;
    /**
     * onCreate sets postId from the intent before calling fetchData, and Job reads it when
     * building the URL.
     */
    String postId,title;
    ImageView imageView;
    TextView storyView;
    private Toolbar toolbar;
    private InterstitialAd mAdMobInterstitialAd;

    private void showInterstitialAd() {
        if (mAdMobInterstitialAd != null && mAdMobInterstitialAd.isLoaded()) {
            mAdMobInterstitialAd.show();
        }
    }

    public void fetchData() {
        // When offline, only a toast shows: no thread, no dialog, and any content already shown
        // stays.
        if (GlobalApp.isNetworkConnected(getBaseContext())) {

            // Job does the network work off the main thread and posts its results back through
            // runOnUiThread.
            Thread thread = new Thread(new Job());
            thread.start();


            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Fetching Data");
            progressDialog.setMessage("Please wait...");
            // The dialog can't be dismissed with back or an outside tap; its only button, Cancel,
            // also closes the activity.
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


    class Job implements Runnable {


        @Override
        public void run() {
            HttpURLConnection connection = null;
            BufferedReader bufferedReader = null;
            try {
                URL url = new URL(GlobalApp.configPart8 + "YOUR_BLOG_ID" + GlobalApp.configPart9 + "/" + postId + "?key=" + GlobalApp.apiKey2 + "&&maxResults=50");
                connection = (HttpURLConnection) url.openConnection();
                bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                String line;
                // On a non-OK response the buffer stays empty, so the JSONObject constructor below
                // throws and the catch path runs.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    while ((line = bufferedReader.readLine()) != null) {
                        buffer.append(line + "\n");
                    }
                }

                JSONObject object = new JSONObject(buffer.toString());
                // getString throws when "content" is absent, which also leads to the error toast
                // and finish.
                final String content = object.getString("content");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Content may carry an image link as "imageurl@<url>#<text>"
                        if (content.startsWith("imageurl")) {
                            imageView.setVisibility(View.VISIBLE);
                            // The story text follows the first '#', further '#' included; without
                            // one there is no text.
                            String temp[] = content.split("#", 2);
                            // The second '@' token is the image address, or none (the placeholder)
                            // without one. An address containing '@' would be cut at that point.
                            StringTokenizer tokenizer = new StringTokenizer(temp[0], "@");
                            // Discards the "imageurl" token. Example: "imageurl@A#B c" loads image
                            // "A" and shows text "B c".
                            tokenizer.nextToken();
                            GlobalApp.loadImage(imageView, tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null, R.drawable.placeholder);
                            storyView.setText(temp.length > 1 ? temp[1] : "");
                        } else {
                            storyView.setText(content);
                        }
                        // The dialog closes only after the text and image are set.
                        progressDialog.dismiss();
                    }
                });

            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ReadSantMaskeenJiActivity.this, "Connection problem. Please try again later", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        finish();
                    }
                });
                e.printStackTrace();
            } finally {
                // Close errors are ignored; the connection is released whether the request
                // succeeded or failed.
                try { if (bufferedReader != null) bufferedReader.close(); } catch (Exception e) {}
                if (connection != null) connection.disconnect();
            }
        }
    }

    public void loadAd() {
        mAdMobInterstitialAd = new InterstitialAd(this);
        mAdMobInterstitialAd.setAdUnitId(getString(R.string.nitnem_interstitial));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("0514F25920964ABC0B810E77EC5B53F2").build();
        mAdMobInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showInterstitialAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_daily_updates);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        AdView adView = (AdView) findViewById(R.id.admob);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("0514F25920964ABC0B810E77EC5B53F2")
                .build();
        adView.loadAd(adRequest);

        storyView = (TextView) findViewById(R.id.tvstory);
        imageView = (ImageView) findViewById(R.id.iv);

        title = getIntent().getStringExtra("title");
        postId = getIntent().getStringExtra("postid");
        GlobalApp.setupActionBar(this, title, false, false);
        fetchData();
        // The interstitial is requested on every creation; back or home shows it only if it has
        // loaded by then.
        loadAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.motivational_stories, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            showInterstitialAd();
        } else if (item.getItemId() == R.id.refresh) {
            // Refresh starts a new thread and shows a new progress dialog, following the same path
            // as the first fetch.
            fetchData();
        }

        return super.onOptionsItemSelected(item);
    }

}
