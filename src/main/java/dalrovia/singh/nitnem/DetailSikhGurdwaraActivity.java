/*
 * Shows one story. The activity reads a post id and title from its Intent, starts the Job runnable
 * on a new thread to fetch that post as JSON, and covers the wait with a modal progress dialog.
 * Job hands the result back through runOnUiThread, where the content is split into an optional
 * image URL and text, and then the dialog is dismissed. Any failure shows a toast and closes the
 * screen. A banner ad loads on every create; an interstitial loads on about half of them and is
 * shown on back press only if it has finished loading.
 */
package dalrovia.singh.nitnem;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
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

public class DetailSikhGurdwaraActivity extends AppCompatActivity {

    private Toolbar toolbar;
    String postId, title;
    ProgressDialog progressDialog;
    TextView storyText;
    ImageView imageView;
    /**
     * Stays null unless loadAd ran, which onCreate does on only about half of launches, so every
     * use checks for null first.
     */
    private InterstitialAd mAdMobInterstitialAd;

    /**
     * Does nothing when no ad was requested or it has not finished loading, so leaving the screen
     * never waits on the ad.
     */
    private void showInterstitialAd() {
        if (mAdMobInterstitialAd != null && mAdMobInterstitialAd.isLoaded()) {
            mAdMobInterstitialAd.show();
        }
    }

    /**
     * Called from onCreate and from the refresh menu item. The thread starts before the dialog is
     * built, but Job touches progressDialog only inside runOnUiThread callbacks. Those cannot run
     * until this method has returned on the UI thread, and by then the field is set. Without a
     * connection no request is made and no dialog appears.
     */
    public void fetchData() {
        if (GlobalApp.isNetworkConnected(getBaseContext())) {
            new Thread(new Job()).start();
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Fetching Data");
            progressDialog.setMessage("Please wait...");

            // The dialog cannot be dismissed by back or by touch; its only button abandons the
            // fetch by closing the activity.
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    progressDialog.dismiss();
                    DetailSikhGurdwaraActivity.this.finish();
                }
            });
            progressDialog.show();
        } else {
            Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    public void loadAd() {
        mAdMobInterstitialAd = new InterstitialAd(this);
        mAdMobInterstitialAd.setAdUnitId(getString(R.string.nitnem_interstitial));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("0514F25920964ABC0B810E77EC5B53F2")
                .build();
        mAdMobInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first, and the interstitial is then shown as
        // the screen closes.
        super.onBackPressed();
        showInterstitialAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_sikh_gurdwara);

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        AdView adView = findViewById(R.id.admob);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("0514F25920964ABC0B810E77EC5B53F2")
                .build();
        adView.loadAd(adRequest);

        storyText = findViewById(R.id.tvstory);
        imageView = findViewById(R.id.iv);

        title = getIntent().getStringExtra("title");
        postId = getIntent().getStringExtra("postid");
        GlobalApp.setupActionBar(this, title, false, false);
        fetchData();
        // Math.random returns values in [0, 1), so the interstitial is requested on roughly one
        // launch in two.
        if (Math.random() > 0.5) {
            loadAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.motivational_stories, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen; refresh repeats the whole fetch with a fresh dialog.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.refresh) {
            fetchData();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs off the UI thread and reads the outer activity's postId and views; every change to a
     * view is posted back with runOnUiThread.
     */
    class Job implements Runnable {

        @Override
        public void run() {
            HttpURLConnection con = null;
            BufferedReader input = null;
            try {
                URL url = new URL(GlobalApp.configPart8 + "BLOG_ID" + GlobalApp.configPart9 + "/" + postId + "?key=" + GlobalApp.apiKey2 + "&&maxResults=50");
                con = (HttpURLConnection) url.openConnection();

                input = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuffer content = new StringBuffer();
                String line;

                // A reply other than OK leaves content empty, so the JSONObject parse below throws
                // and the catch block closes the screen.
                int code = con.getResponseCode();

                if (code == HttpURLConnection.HTTP_OK) {
                    while ((line = input.readLine()) != null) {
                        content.append(line + "\n");
                    }
                }

                JSONObject response = new JSONObject(content.toString());
                // getString throws if the reply has no content key, and that case also lands in
                // the catch block.
                final String htmlData = response.getString("content");
                DetailSikhGurdwaraActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Content may start with "imageurl@<url>#<text>"
                        if (htmlData.startsWith("imageurl")) {
                            String[] data = htmlData.split("#", 2);
                            StringTokenizer st = new StringTokenizer(data[0], "@");
                            st.nextToken();
                            String imgurl = st.hasMoreTokens() ? st.nextToken() : null;
                            GlobalApp.loadImage(imageView, imgurl, R.drawable.placeholder);
                            storyText.setText(data.length > 1 ? data[1] : "");
                        } else {
                            storyText.setText(htmlData);
                        }
                        progressDialog.dismiss();
                    }
                });
            } catch (Exception e) {
                DetailSikhGurdwaraActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DetailSikhGurdwaraActivity.this, "Connection problem. Please try again later", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        finish();
                    }
                });
                e.printStackTrace();
            } finally {
                // Runs on success and failure alike; an error while closing the reader is ignored
                // so that disconnect still happens.
                try { if (input != null) input.close(); } catch (Exception e) {}
                if (con != null) con.disconnect();
            }

        }
    }
}
