/*
 * Shows and controls playback that PlayerService runs, talking to it only by startService intents
 * with action strings and by listening for its broadcasts. The launching intent's "from" extra
 * picks which layout is shown and sends the "start" request with the stream url. For "Rozana Ek
 * Shabad" a worker thread downloads the full shabad and lists each line with translations that
 * preferences can hide. For "listen bani" and "waheguru simran" a Handler loop asks the service
 * for the playback time every 100 ms and updates the seek bar from each reply.
 */
package dalrovia.singh.nitnem;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own seek bar listener, so dragging pauses the time polling and releasing sends a
 * seek to the service.
 */
public class PlayerActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * mainLayout holds the stream controls, and rozanaShabadLayout replaces it when opened from
     * "rozana_ek_shabad"; timeLayout is shown only for the two timed sources.
     */
    RelativeLayout mainLayout, timeLayout;
    LinearLayout rozanaShabadLayout;
    Button playPauseButton, stopButton;
    CircleImageView logoImage;
    TextView metaText, titleText, descText;
    private TextView songCurrentDurationLabel;
    private TextView songTotalDurationLabel;
    private SeekBar progressSeekbar;
    /**
     * from decides the layout and whether time polling runs; onCreate reads it and onNewIntent
     * overwrites it.
     */
    private String from, logo;
    MyAdapter adapter;
    /**
     * Refreshed from the launching intent and from "meta" broadcasts, then pushed to the views by
     * updateDisplay.
     */
    String title = "", desc = "", metaData = "";
    Toolbar toolbar;

    ListView fullShabadList;
    TextView infoView;

    /**
     * Backing list of MyAdapter, changed only on the UI thread.
     */
    ArrayList<FullShabad> shabadLines = new ArrayList<>();

    /**
     * onNewIntent overwrites this with the "shabad_id" extra, or -1 when it is absent, and -1
     * makes FullShabadJob fetch the id first.
     */
    int shabadId = 1;
    /**
     * Filled by loadFullShabad from the response's shabadinfo object on the worker thread.
     */
    String sourceName, writerName, raagName;

    private Tracker mTracker;

    /**
     * The reply comes back as a "player_state" broadcast, which sets the play/pause button label.
     */
    void requestPlayerState() {
        Intent intent = new Intent(getBaseContext(), PlayerService.class);
        intent.setAction("player_state");
        startService(intent);
    }

    /**
     * Copies the current title, desc and metaData fields into the action bar and the three text
     * views, so callers set the fields first.
     */
    void updateDisplay() {
        GlobalApp.setupActionBar(this, title, false, false);
        metaText.setText(metaData);
        titleText.setText(title);
        descText.setText(desc);
    }

    /**
     * Runs on the FullShabadJob worker thread, so every view change goes through runOnUiThread. A
     * non-200 response leaves the list unchanged, and exceptions are printed and passed on, so
     * the caller's toast appears for them.
     */
    void loadFullShabad() throws Exception {

        try {
            // The shabad id is appended to the path with no separator.
            URL url = new URL(GlobalApp.domainName2 + "/" + GlobalApp.configPart11 + shabadId);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // getResponseCode sends the request and blocks, which is why this only runs off the UI
            // thread.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                // readLine drops line breaks, which does not change the JSON because raw line
                // breaks can only sit between tokens.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                urlConnection.disconnect();
                JSONObject jsonObject = new JSONObject(buffer.toString());
                // A missing key or a wrong type throws JSONException, which reaches FullShabadJob
                // and shows its toast.
                JSONObject shabadInfoObject = jsonObject.getJSONObject("shabadinfo");
                int pageNo = shabadInfoObject.getInt("pageno");
                JSONObject sourceObject = shabadInfoObject.getJSONObject("source");
                JSONObject writerObject = shabadInfoObject.getJSONObject("writer");
                JSONObject raagObject = shabadInfoObject.getJSONObject("raag");

                sourceName = sourceObject.getString("akhar");
                writerName = writerObject.getString("akhar");
                raagName = raagObject.getString("akhar");

                // For example, raag "A", writer "B", page 5 and source "C" give "A - B - AMg 5
                // (C)".
                final String heading = raagName + " - " + writerName + " - AMg " + pageNo + " (" + sourceName + ")";

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        infoView.setText(heading);
                    }
                });
                JSONArray jsonArray = jsonObject.getJSONArray("shabad");
                // Built in a local list so the adapter's list is never touched from this thread.
                final ArrayList<FullShabad> lines = new ArrayList<>();
                // Each element must have line.gurmukhi.akhar, line.translation.english.default and
                // line.translation.punjabi.default.akhar, and every line gets the single page
                // number from shabadinfo.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    JSONObject lineObject = object.getJSONObject("line");
                    JSONObject gurObject = lineObject.getJSONObject("gurmukhi");
                    JSONObject translationObject = lineObject.getJSONObject("translation");
                    JSONObject engObject = translationObject.getJSONObject("english");
                    JSONObject punObject = translationObject.getJSONObject("punjabi");
                    // The Punjabi translation sits one level deeper under "default", so the object
                    // is replaced before "akhar" is read.
                    punObject = punObject.getJSONObject("default");

                    String gurmukhi = gurObject.getString("akhar");
                    String english = engObject.getString("default");
                    String punjabi = punObject.getString("akhar");

                    lines.add(new FullShabad(gurmukhi, english, punjabi, pageNo));
                }

                // The whole list is built here and replaces the adapter's lines on the UI thread,
                // so running the job again does not append duplicates.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shabadLines.clear();
                        shabadLines.addAll(lines);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        } catch (Exception e) {
            // Printed here, then rethrown so the job's catch shows the toast.
            e.printStackTrace();
            throw e;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and the adapter are set up before onNewIntent, because updateDisplay writes into
        // those views and the fetched lines go into the adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        logoImage = (CircleImageView) findViewById(R.id.imageView);
        timeLayout = (RelativeLayout) findViewById(R.id.rlTime);
        mainLayout = (RelativeLayout) findViewById(R.id.rl1);
        rozanaShabadLayout = (LinearLayout) findViewById(R.id.layout_rozana_shabad);
        stopButton = (Button) findViewById(R.id.bt2);
        playPauseButton = (Button) findViewById(R.id.bt4);
        metaText = (TextView) findViewById(R.id.tv2);
        titleText = (TextView) findViewById(R.id.tv3);
        descText = (TextView) findViewById(R.id.tv4);
        metaText.setSelected(true);
        progressSeekbar = (SeekBar) findViewById(R.id.songProgressBar);
        progressSeekbar.setProgress(0);
        songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        progressSeekbar.setOnSeekBarChangeListener(this);


        infoView = (TextView) findViewById(R.id.tvinfo);
        Typeface customFont = Typeface.createFromAsset(getAssets(), "WebAkharThick.ttf");
        infoView.setTypeface(customFont);
        infoView.setSelected(true);

        fullShabadList = (ListView) findViewById(R.id.lvFullShabad);
        adapter = new MyAdapter();
        fullShabadList.setAdapter(adapter);

        // Reads title, desc and logo from the launch extras before they are put into the service's
        // "start" intent below.
        onNewIntent(getIntent());

        // The buttons only send actions, and the label changes only when the service answers with
        // "player_play" or "player_pause".
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), PlayerService.class);
                intent.setAction("stop");
                startService(intent);
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), PlayerService.class);
                intent.setAction("playpause");
                startService(intent);
            }
        });

        // A null "from" means no source was given, so nothing is started and only the current
        // state is requested.
        from = getIntent().getStringExtra("from");
        if (from != null) {
            // For example "live kirtan" shows the main layout with meta text, while "listen bani"
            // shows the main layout with the time row.
            if (from.equals("list") || from.equals("hukamnama") || from.equals("live kirtan") || from.equals("listen bani") || from.equals("waheguru simran")) {
                mainLayout.setVisibility(View.VISIBLE);
                rozanaShabadLayout.setVisibility(View.GONE);
                if (from.equals("listen bani") || from.equals("waheguru simran")) {
                    timeLayout.setVisibility(View.VISIBLE);
                } else {
                    metaText.setVisibility(View.VISIBLE);
                }
            } else if (from.equals("rozana_ek_shabad")) {
                mainLayout.setVisibility(View.GONE);
                rozanaShabadLayout.setVisibility(View.VISIBLE);
            }
            String url = getIntent().getStringExtra("url");
            if (url != null) {
                // Live kirtan urls containing "/live16" or "/live32" are replaced by
                // GlobalApp.appIdQuery before they reach the service.
                if (from.equals("live kirtan") && (url.contains("/live16") || url.contains("/live32"))) {
                    url = GlobalApp.appIdQuery;
                }

                Intent intent = new Intent(getBaseContext(), PlayerService.class);
                intent.putExtra("from", from);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                intent.putExtra("desc", desc);
                intent.putExtra("logo", logo);
                intent.setAction("start");
                startService(intent);

                // The dialog stays up until a "player_started" or "player_error" broadcast
                // arrives, or until the user presses Cancel.
                showProgressDialog();
            }

        } else {
            requestPlayerState();
        }

        // Applies the launch extras again, and shabadLoaded keeps this from starting a second
        // FullShabadJob.
        onNewIntent(getIntent());

        // Look up the AdView as a resource and load a request.
        AdView mAdView = (AdView) this.findViewById(R.id.admob);
        AdRequest request = new AdRequest.Builder()
                .addTestDevice("0514F25920964ABC0B810E77EC5B53F2")
                .build();

        mAdView.loadAd(request);

        //Get tracker.
        mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_player, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        metaData = intent.getStringExtra("meta_data");
        if (metaData == null) {
            metaData = "";
        }
        title = intent.getStringExtra("title");
        desc = intent.getStringExtra("desc");
        from = intent.getStringExtra("from");
        logo = intent.getStringExtra("logo");
        shabadId = intent.getIntExtra("shabad_id", -1);

        updateDisplay();
        // Every other source, including a null one, makes the meta text visible.
        if (from != null && (from.equals("listen bani") || from.equals("waheguru simran"))) {
            timeLayout.setVisibility(View.VISIBLE);
        } else {
            metaText.setVisibility(View.VISIBLE);
        }

        // The full shabad is fetched only for the exact title "Rozana Ek Shabad", and once per
        // activity instance, because the flag is set before the thread starts.
        if (title != null && title.equals("Rozana Ek Shabad") && !shabadLoaded) {
            shabadLoaded = true;
            new Thread(new FullShabadJob()).start();
        }

        // logoImage is checked too, since this may run before or after the views are looked up.
        if (logo != null && logoImage != null) {
            GlobalApp.loadImage(logoImage, logo);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.search) {
            Intent searchIntent = new Intent(getBaseContext(), SearchShabadActivity.class);
            startActivity(searchIntent);
        }

        if (item.getItemId() == R.id.translation_options) {
            showOptionsDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(playerReceiver);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem resTranslationOption = menu.findItem(R.id.translation_options);

        if (title != null && title.toUpperCase().contains("ROZANA EK SHABAD")) {
            resTranslationOption.setVisible(true);
        }

        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("meta");
        filter.addAction("player_started");
        filter.addAction("player_play");
        filter.addAction("player_pause");
        filter.addAction("player_stop");
        filter.addAction("player_error");
        filter.addAction("player_not_working");
        filter.addAction("player_state");
        filter.addAction("player_time");

        registerReceiver(playerReceiver, filter);

        Intent intent = new Intent(getBaseContext(), PlayerService.class);
        intent.setAction("send_meta");
        startService(intent);

        requestPlayerState();

        mTracker.setScreenName("PlayerActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Restarts the time polling for the timed sources after a pause.
        if (from != null && (from.equals("listen bani") || from.equals("waheguru simran"))) {
            updateProgressBar();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sends the bar's raw position as the "seek" extra, then resumes polling.
        mHandler.removeCallbacks(mUpdateTimeTask);
        Intent intent = new Intent(getBaseContext(), PlayerService.class);
        intent.setAction("player_seek");
        intent.putExtra("seek", seekBar.getProgress());
        startService(intent);
        updateProgressBar();
    }

    /**
     * Set on the UI thread in onNewIntent before FullShabadJob starts.
     */
    boolean shabadLoaded = false;

    /**
     * When shabadId is -1 it first fetches the day's id from a config endpoint and then loads that
     * shabad, and otherwise it loads directly. A non-200 reply to the id request ends the job
     * silently, while any exception shows a toast.
     */
    class FullShabadJob implements Runnable {

        @Override
        public void run() {
            try {
                //Get shabadId iff it is not set
                if (shabadId == -1) {
                    URL url = new URL("http://" + GlobalApp.domainName1 + GlobalApp.adminPagesPath + GlobalApp.configPart10);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    int responseCode = urlConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        StringBuffer buffer = new StringBuffer();
                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            buffer.append(line);
                        }
                        reader.close();
                        urlConnection.disconnect();
                        JSONObject jsonObject = new JSONObject(buffer.toString());

                        // The id arrives as a string and is parsed, so a non-numeric value throws
                        // NumberFormatException and leads to the toast.
                        shabadId = Integer.parseInt(jsonObject.getString("shabad_id"));

                        loadFullShabad();
                    }
                } else {
                    loadFullShabad();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A Toast must be shown on the UI thread, since this catch runs on the worker.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PlayerActivity.this, "Network Problem, Try Again", Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }
    }

    /**
     * One line of the shabad, with its Gurmukhi text, two translations and page number.
     */
    class FullShabad {
        String gurmukhi, english, punjabi;
        int pageNo;

        public FullShabad(String gurmukhi, String english, String punjabi, int pageNo) {
            this.gurmukhi = gurmukhi;
            this.english = english;
            this.punjabi = punjabi;
            this.pageNo = pageNo;
        }
    }

    /**
     * getView reads the preferences for every row, so after the options dialog saves them,
     * notifyDataSetChanged redraws the rows with the new visibility.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shabadLines.size();
        }

        @Override
        public Object getItem(int position) {
            return shabadLines.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since the lines have no ids of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View myView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_shabad_lines, parent, false);

            TextView gurmukhiView = (TextView) myView.findViewById(R.id.tvGurmukhi);
            TextView englishView = (TextView) myView.findViewById(R.id.tvEnglish);
            TextView punjabiView = (TextView) myView.findViewById(R.id.tvPunjabi);

            Typeface customFont = Typeface.createFromAsset(getAssets(), "WebAkharThick.ttf");
            gurmukhiView.setTypeface(customFont, Typeface.NORMAL);
            punjabiView.setTypeface(customFont, Typeface.NORMAL);

            gurmukhiView.setText(shabadLines.get(position).gurmukhi);
            englishView.setText(shabadLines.get(position).english);
            punjabiView.setText(shabadLines.get(position).punjabi);

            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(PlayerActivity.this);
            boolean resHukamPunVisible, resHukamEngVisible;


            // An absent key counts as visible, the same as the default passed to getBoolean.
            if (mPrefs.contains("res_hukam_pun")) {
                resHukamPunVisible = (mPrefs.getBoolean("res_hukam_pun", true));
            } else {
                resHukamPunVisible = true;
            }
            if (mPrefs.contains("res_hukam_eng")) {
                resHukamEngVisible = mPrefs.getBoolean("res_hukam_eng", true);
            } else {
                resHukamEngVisible = true;
            }

            // Each row is freshly inflated with its views visible, so only hiding is needed.
            // Punjabi is hidden when blank after trimming even if enabled, and English only by the
            // preference.
            if (shabadLines.get(position).punjabi.trim().isEmpty() || !resHukamPunVisible) {
                punjabiView.setVisibility(View.GONE);
            }

            if (!resHukamEngVisible) {
                englishView.setVisibility(View.GONE);
            }


            return myView;
        }
    }

    /**
     * The dialog cannot be cancelled, so only OK closes it, saving both checkboxes and refreshing
     * the list.
     */
    public void showOptionsDialog() {

        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_translation_options_rozana_ek_shabad);
        dialog.setCancelable(false);

        final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        boolean resHukamPunVisible, resHukamEngVisible;

        if (mPrefs.contains("res_hukam_pun")) {
            resHukamPunVisible = (mPrefs.getBoolean("res_hukam_pun", true));
        } else {
            resHukamPunVisible = true;
        }
        if (mPrefs.contains("res_hukam_eng")) {
            resHukamEngVisible = mPrefs.getBoolean("res_hukam_eng", true);
        } else {
            resHukamEngVisible = true;
        }

        final CheckBox engOption = (CheckBox) dialog.findViewById(R.id.cb_english_translation);
        final CheckBox punOption = (CheckBox) dialog.findViewById(R.id.cb_punjabi_translation);

        engOption.setChecked(resHukamEngVisible);
        punOption.setChecked(resHukamPunVisible);

        Typeface customFont = Typeface.createFromAsset(getAssets(), "WebAkharThick.ttf");
        punOption.setTypeface(customFont);

        Button okButton = (Button) dialog.findViewById(R.id.btOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putBoolean("res_hukam_eng", engOption.isChecked());
                editor.putBoolean("res_hukam_pun", punOption.isChecked());
                // commit writes the values synchronously before the list refresh reads them in
                // getView.
                editor.commit();

                adapter.notifyDataSetChanged();

                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Indeterminate, with its number and percent text hidden by the null formats, and not
     * dismissible by back. Cancel dismisses it and sends "stop", and the service's "player_stop"
     * broadcast then closes the screen.
     */
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this);

        progressDialog.setTitle("Online Kirtan Radio");
        progressDialog.setMessage("It will take few seconds. Please wait.");

        progressDialog.setCancelable(false);
        progressDialog.setIcon(R.mipmap.ic_launcher_round);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setProgressPercentFormat(null);

        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.dismiss();
                Intent intent = new Intent(getBaseContext(), PlayerService.class);
                intent.setAction("stop");
                startService(intent);
            }
        });

        progressDialog.show();

    }

    /**
     * Created on the main thread when the activity is constructed, so the posted task runs on the
     * UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Stays null unless showProgressDialog ran, which is why the receiver checks it.
     */
    ProgressDialog progressDialog;

    /**
     * Each call replaces any pending request with a single "player_time" request after 100 ms.
     * The reply arrives as a broadcast, and playerReceiver calls this again from there.
     */
    public void updateProgressBar() {
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Sends a single request, and the loop continues only because each "player_time" reply calls
     * updateProgressBar.
     */
    Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            Intent intent = new Intent(getBaseContext(), PlayerService.class);
            intent.setAction("player_time");
            startService(intent);
        }
    };

    /**
     * Both values are cut to whole seconds before dividing, and the result is truncated; for
     * example 90500 of 181000 ms gives 90/181 = 49.7, returned as 49.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Maps a 0–100 position back to milliseconds through whole seconds; for example 25 of 200000
     * ms gives 200 s × 0.25 = 50 s, returned as 50000.
     */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    /**
     * Hours appear only when non-zero and minutes are not padded; for example 3725000 ms gives 1
     * h, 2 min, 5 s, so "1:2:05", and 65000 ms gives "1:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        // Add hours if there
        finalTimerString = hours > 0 ? hours + ":" : "";

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    /**
     * Dispatches on the action string and receives only between onResume and onPause.
     */
    BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("meta")) {
                metaData = intent.getStringExtra("meta_data");
                title = intent.getStringExtra("title");
                // For this title the service's meta text is replaced by a fixed Gurmukhi string
                // literal.
                if (title != null && title.equals("Rozana Ek Shabad")) {
                    metaData = "\u0a38\u0a30\u0a35\u0a23 \u0a15\u0a30\u0a4b \u0a38\u0a3e\u0a30\u0a3e \u0a26\u0a3f\u0a28 \u0a07\u0a39 \u0a36\u0a2c\u0a26 \u0a05\u0a24\u0a47 \u0a2a\u0a5c\u0a4d\u0a39\u0a4b \u0a2a\u0a70\u0a1c\u0a3e\u0a2c\u0a40 \u0a05\u0a24\u0a47 \u0a05\u0a70\u0a17\u0a4d\u0a30\u0a47\u0a5b\u0a40 \u0a05\u0a30\u0a25\u0a3e\u0a02 \u0a38\u0a39\u0a3f\u0a24";
                }
                desc = intent.getStringExtra("desc");
                updateDisplay();
            } else if (intent.getAction().equals("player_started")) {
                // The title and desc here are applied only when this instance showed the progress
                // dialog, that is, when it was launched with a url.
                if (progressDialog != null) {
                    progressDialog.dismiss();

                    title = intent.getStringExtra("title");
                    desc = intent.getStringExtra("desc");
                    updateDisplay();
                }
                // Starts the time polling once playback begins for the timed sources.
                if (from != null && (from.equals("listen bani") || from.equals("waheguru simran"))) {
                    updateProgressBar();
                }

            } else if (intent.getAction().equals("player_play")) {
                playPauseButton.setText("Pause");
            } else if (intent.getAction().equals("player_pause")) {
                playPauseButton.setText("Play");
            } else if (intent.getAction().equals("player_stop")) {
                // A stop from any source, including the dialog's Cancel, closes the screen.
                finish();
            } else if (intent.getAction().equals("player_error")) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The error dialog's OK button closes the screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this);
                builder.setTitle("Error");
                builder.setMessage("Cannot play this stream");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.create().show();
            } else if (intent.getAction().equals("player_not_working")) {
                finish();
            } else if (intent.getAction().equals("player_state")) {
                // A missing "state" extra counts as not started and shows "Play".
                boolean started = intent.getBooleanExtra("state", false);
                if (!started) {
                    playPauseButton.setText("Play");
                } else {
                    playPauseButton.setText("Pause");
                }
            } else if (intent.getAction().equals("player_time")) {

                // Missing extras default to 0.
                long totalDuration = intent.getLongExtra("duration", 0);
                long currentDuration = intent.getLongExtra("current_duration", 0);

                // Displaying Total Duration time
                songTotalDurationLabel.setText("" + milliSecondsToTimer(totalDuration));
                // Displaying time completed playing
                songCurrentDurationLabel.setText("" + milliSecondsToTimer(currentDuration));

                // Updating progress bar
                int progress = getProgressPercentage(currentDuration, totalDuration);
                progressSeekbar.setProgress(progress);
                // Schedules the next poll. After onPause the receiver is gone, so the next reply
                // is not received and the loop stops.
                updateProgressBar();
            }
        }
    };
}
