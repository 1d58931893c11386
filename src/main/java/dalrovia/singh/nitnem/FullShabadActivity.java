/*
 * Shows one shabad, fetched by its id from a web service, as a list of lines with optional
 * translation rows, and lets the user save it as a favourite or share it as text. onCreate reads
 * the intent extras and the saved flags, shows a blocking progress dialog and starts FullShabadJob
 * on a worker thread. The job parses the JSON, posts the header to infoView, then swaps the parsed
 * lines into shabads on the UI thread and attaches MyAdapter. The five show flags are shared by
 * the settings dialog, the adapter and both share builders, and they are written to the default
 * preferences only when the settings dialog's OK is pressed.
 */
package dalrovia.singh.nitnem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FullShabadActivity extends AppCompatActivity {

    /**
     * pd is replaced on each refresh, and the job dismisses whichever dialog pd refers to when it
     * ends.
     */
    private ProgressDialog pd;
    /**
     * Together with DB_NAME this forms the path opened only in the favourite branch of
     * onOptionsItemSelected, and closed right after the insert.
     */
    public String DB_PATH = "/data/data/" + "com.example.sikhism" + "/database/";
    public String DB_NAME = "db_path";
    private Tracker mTracker;
    /**
     * shabadId comes from the "shabadid" extra and is used in the request URL and the favourite
     * row. shabadText is compared with each line's gurmukhiAkhar to highlight the matching row.
     */
    String shabadId, shabadText;
    TextView infoView;
    ListView listView;
    /**
     * These start empty and are filled by the job, so share text built before the fetch ends
     * carries empty header parts.
     */
    String sourceUnicode = "", writerUnicode = "", raagUnicode = "";
    private Toolbar toolbar;
    private InterstitialAd mAdMobInterstitialAd;
    /**
     * Set when a job starts and cleared when it succeeds or fails, so refresh does not start a
     * second job while one runs.
     */
    boolean isFetching = false;
    /**
     * pageNo defaults to 1 when the intent has no "pageno" extra and is stored with favourites.
     */
    int pageNo, shabadNumber;

    //sqlite variables
    SQLiteDatabase database;
    /**
     * Loaded from the preference keys flag1 to flag5. Punjabi defaults to shown and the other four
     * to hidden.
     */
    boolean showPunjabi, showDevanagari, showHindi, showTransliteration, showEnglish;
    /**
     * Akhar-encoded header parts set by the job. They stay null until then, and a favourite saved
     * earlier stores nulls.
     */
    String sourceAkhar, writerAkhar, raagAkhar;
    /**
     * One adapter instance is reused, and setting it on the ListView again rebuilds every row with
     * the current flags.
     */
    MyAdapter shabadAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_shabad);

        infoView = (TextView) findViewById(R.id.tvinfo);
        // The header text is in the akhar encoding, so it needs this asset font to render.
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "WebAkharThick.ttf");
        infoView.setTypeface(tf);
        // If the layout gives the view marquee ellipsizing, selection is what makes long text
        // scroll.
        infoView.setSelected(true);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();

        shabadId = intent.getStringExtra("shabadid");
        // trim() throws if the "shabadid" extra is absent, and parseInt throws if the trimmed text
        // is not a whole number.
        shabadNumber = Integer.parseInt(shabadId.trim());
        shabadText = intent.getStringExtra("shabad");
        pageNo = intent.getIntExtra("pageno", 1);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        GlobalApp.setupActionBar(FullShabadActivity.this, "gurbwxI Sbd", true, false);
        listView = (ListView) findViewById(R.id.lvFullShabad);
        shabadAdapter = new MyAdapter();

        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        // Not cancelable, so back and outside touches are ignored. Cancel closes the activity, but
        // the worker thread is not stopped and runs until its request ends.
        pd = new ProgressDialog(this);
        pd.setTitle("Fetching Data");
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        pd.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pd.dismiss();
                finish();
            }
        });
        pd.show();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The flags are read before the job starts, so the first binding of the adapter already
        // uses them.
        showPunjabi = sharedPref.getBoolean("flag1", true);
        showDevanagari = sharedPref.getBoolean("flag2", false);
        showHindi = sharedPref.getBoolean("flag3", false);
        showTransliteration = sharedPref.getBoolean("flag4", false);
        showEnglish = sharedPref.getBoolean("flag5", false);

        // The request runs off the main thread because Android rejects network calls on it. The
        // job reports back through runOnUiThread.
        new Thread(new FullShabadJob()).start();

        AdView mAdView = (AdView) findViewById(R.id.admob);
        // The banner loads on its own, independent of the shabad fetch.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("0514F25920964ABC0B810E77EC5B53F2").build();
        mAdView.loadAd(adRequest);

        // Preloaded here so it may be ready by the time back is pressed.
        mAdMobInterstitialAd = new InterstitialAd(this);
        mAdMobInterstitialAd.setAdUnitId(getString(R.string.nitnem_interstitial));
        AdRequest interstitialRequest = new AdRequest.Builder().addTestDevice("0514F25920964ABC0B810E77EC5B53F2").build();
        mAdMobInterstitialAd.loadAd(interstitialRequest);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // onResume uses the tracker, and it runs after onCreate, so mTracker is set by then.
        mTracker = application.getDefaultTracker();
    }

    /**
     * Shows nothing if the ad has not finished loading.
     */
    private void showInterstitialAd() {
        if (mAdMobInterstitialAd != null && mAdMobInterstitialAd.isLoaded()) {
            mAdMobInterstitialAd.show();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity first, so the ad is shown over the
        // screen that comes next.
        super.onBackPressed();
        showInterstitialAd();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Meant for the single "Share" item added in onCreateContextMenu. Every item is reported
        // as handled by returning true.
        if (item.getTitle() == "Share") {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The menu position indexes shabads directly, since the adapter's rows map one to one
            // onto the list.
            int id = info.position;
            int pageNumber = shabads.get(id).pageNo;
            String writer = shabads.get(id).writer;
            String gurmukhi = shabads.get(id).gurmukhi;
            String punjabi = shabads.get(id).punjabi;
            String english = shabads.get(id).english;

            // Builds raag and writer, then the page label and source, then this one line's
            // Gurmukhi, Punjabi and English in Unicode, then the store link. Unlike the full
            // share, this ignores the show flags.
            String shabad = raagUnicode + ", " + writer + "\n" +
                    "ਅੰਗ-" + pageNumber + ", " + sourceUnicode + "\n\n" + gurmukhi + "\n\n" + punjabi + "\n\n" + english +
                    "\n\nThis shabad is shared via : \n*Sikhism Android App*\n" +
                    "https://play.google.com/store/apps/details?id=com.example.sikhism";

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shabad);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.full_shabad, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.fav) {
            // Opened for each click and closed after the attempt, whatever its outcome, because
            // every exception is caught.
            this.database = openOrCreateDatabase(DB_PATH + DB_NAME, Context.MODE_PRIVATE, null);
            String message = "Try again";

            try {
                // Stores id, page, the search text and the akhar writer and source. A constraint
                // violation is taken to mean the shabad is already saved. Any other failure shows
                // the default "Try again".
                database.execSQL("INSERT INTO fav VALUES (?,?,?,?,?)",
                        new Object[]{Integer.parseInt(shabadId), pageNo, shabadText, writerAkhar, sourceAkhar});
                message = "Added successfully in favourite list";
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } catch (SQLiteConstraintException e) {
                message = "Already in favourite list";
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
            database.close();
        } else if (item.getItemId() == R.id.refresh) {
            // Refresh needs a connection and no job in flight. Otherwise it only shows a toast.
            if (GlobalApp.isNetworkConnected(this)) {
                if (!isFetching) {
                    // A new dialog replaces pd, so the job started below dismisses this one.
                    pd = new ProgressDialog(this);
                    pd.setTitle("Fetching Data");
                    pd.setCancelable(false);
                    pd.setMessage("Please wait...");
                    pd.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pd.dismiss();
                            finish();
                        }
                    });
                    pd.show();
                    // The old lines stay on screen until the new ones are swapped in at the end of
                    // the job.
                    new Thread(new FullShabadJob()).start();
                } else {
                    Toast.makeText(this, "Alreay fetching, please wait", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
            }
        } else if (item.getItemId() == R.id.translation) {
            showSettingsDialog();
        } else if (item.getItemId() == R.id.share) {
            // Asks whether to share line by line or as paragraphs, then builds the text from all
            // of shabads using the current flags.
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_share_shabad_option);
            final RadioButton rbLine = (RadioButton) dialog.findViewById(R.id.rbline);
            final RadioButton rbPara = (RadioButton) dialog.findViewById(R.id.rbpara);
            Button ok = (Button) dialog.findViewById(R.id.btok);

            ok.setOnClickListener(new View.OnClickListener() {
                // Each share dialog gets a new listener, so result starts empty for each dialog.
                String result = "";

                @Override
                public void onClick(View v) {

                    // Line mode puts each line's Gurmukhi first, then its enabled non-blank
                    // translations. With English on and two lines, G1/E1 and G2/E2, the trimmed
                    // text is "G1\n\nE1\n\nG2\n\nE2".
                    if (rbLine.isChecked()) {
                        for (FullShabad s : shabads) {
                            String gurmukhi = s.gurmukhi.trim();
                            String punjabi = s.punjabi.trim();
                            String english = s.english.trim();
                            String devanagari = s.devanagari.trim();
                            String transliterationEnglish = s.transliterationEnglish.trim();

                            // Gurmukhi Unicode goes in whenever it is non-blank, whatever the
                            // flags say.
                            if (!gurmukhi.isEmpty())
                                result = result + "\n" + gurmukhi + "\n\n";
                            if (!punjabi.isEmpty() && showPunjabi)
                                result = result + punjabi + "\n";
                            if (!devanagari.isEmpty() && showDevanagari)
                                result = result + devanagari + "\n";
                            if (!transliterationEnglish.isEmpty() && showTransliteration)
                                result = result + transliterationEnglish + "\n";
                            if (!english.isEmpty() && showEnglish)
                                result = result + english + "\n";
                        }
                    } else {
                        // Paragraph mode joins each script across all lines with spaces, giving
                        // one block per script.
                        String paraGurmukhi = "", paraDevanagari = "", paraPunjabi = "", paraTransliterationEnglish = "", paraEnglish = "";
                        for (FullShabad s : shabads) {
                            String gurmukhi = s.gurmukhi.trim();
                            String punjabi = s.punjabi.trim();
                            String english = s.english.trim();
                            String devanagari = s.devanagari.trim();
                            String transliterationEnglish = s.transliterationEnglish.trim();

                            if (!gurmukhi.isEmpty())
                                paraGurmukhi = paraGurmukhi + gurmukhi + " ";
                            if (!punjabi.isEmpty() && showPunjabi)
                                paraPunjabi = paraPunjabi + punjabi + " ";
                            if (!devanagari.isEmpty() && showDevanagari)
                                paraDevanagari = paraDevanagari + devanagari + " ";
                            if (!transliterationEnglish.isEmpty() && showTransliteration)
                                paraTransliterationEnglish = paraTransliterationEnglish + transliterationEnglish + " ";
                            if (!english.isEmpty() && showEnglish)
                                paraEnglish = paraEnglish + english + " ";
                        }
                        // Blocks go in the order Gurmukhi, Devanagari, Punjabi, transliteration,
                        // English, each after a blank line. An enabled block is added even when it
                        // is empty.
                        result = paraGurmukhi;
                        if (showDevanagari)
                            result = result + "\n\n" + paraDevanagari;
                        if (showPunjabi)
                            result = result + "\n\n" + paraPunjabi;
                        if (showTransliteration)
                            result = result + "\n\n" + paraTransliterationEnglish;
                        if (showEnglish)
                            result = result + "\n\n" + paraEnglish;
                    }
                    dialog.dismiss();

                    // Trimming removes the leading newline left by line mode and the trailing
                    // spaces left by paragraph mode.
                    result = result.trim();
                    // The header takes writer and page from the first line, so at least one
                    // fetched line is needed. On an empty list, get(0) throws
                    // IndexOutOfBoundsException.
                    result = raagUnicode + ", " + shabads.get(0).writer + "\n" + sourceUnicode + ", ਅੰਗ-" + shabads.get(0).pageNo + "\n---\n" + result + "\n---\nShared via : \nSikhism Android App\n" +
                            "https://play.google.com/store/apps/details?id=com.example.sikhism";
                    // Goes to the custom app picker in ShareSub rather than the system chooser.
                    ShareSub(result);
                }
            });
            // Copies the window's attributes and widens it to the screen width, with height fitted
            // to its content.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            dialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // A single item whose id is the long-pressed view's id. onContextItemSelected finds the
        // row through the menu info's position.
        menu.add(Menu.NONE, v.getId(), Menu.NONE, "Share");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a screen-view hit on every resume, including returns from other screens.
        mTracker.setScreenName("FullShabadActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The switches mirror the flags. Each toggle updates its flag at once and rebinds the adapter
     * for a live preview. The dialog cannot be cancelled, so it is closed through OK, which saves
     * all five flags.
     */
    public void showSettingsDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_translation_options);
        dialog.setCancelable(false);
        Button btOK = (Button) dialog.findViewById(R.id.btOK);

        Switch switchPunjabi = (Switch) dialog.findViewById(R.id.switch1);
        Switch switchDevanagari = (Switch) dialog.findViewById(R.id.switch2);
        Switch switchHindi = (Switch) dialog.findViewById(R.id.switch3);
        Switch switchTransliterationEnglish = (Switch) dialog.findViewById(R.id.switch4);
        Switch switchEnglish = (Switch) dialog.findViewById(R.id.switch5);

        switchPunjabi.setChecked(showPunjabi);
        switchDevanagari.setChecked(showDevanagari);
        switchHindi.setChecked(showHindi);
        switchTransliterationEnglish.setChecked(showTransliteration);
        switchEnglish.setChecked(showEnglish);

        switchPunjabi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showPunjabi = isChecked;
                // Setting the same adapter again makes the ListView rebuild all visible rows with
                // the new flag.
                listView.setAdapter(shabadAdapter);
            }
        });
        switchDevanagari.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showDevanagari = isChecked;
                listView.setAdapter(shabadAdapter);
            }
        });

        switchHindi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // showHindi controls only the tvHindi row in getView.
                showHindi = isChecked;
                listView.setAdapter(shabadAdapter);
            }
        });

        switchTransliterationEnglish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showTransliteration = isChecked;
                listView.setAdapter(shabadAdapter);
            }
        });

        switchEnglish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showEnglish = isChecked;
                listView.setAdapter(shabadAdapter);
            }
        });

        btOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(FullShabadActivity.this);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("flag1", showPunjabi);
                editor.putBoolean("flag2", showDevanagari);
                editor.putBoolean("flag3", showHindi);
                editor.putBoolean("flag4", showTransliteration);
                editor.putBoolean("flag5", showEnglish);
                // commit writes synchronously, so the flags are saved before the dialog closes.
                editor.commit();
                dialog.dismiss();
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Lists by label every activity that accepts a plain-text send and sends str straight to the
     * chosen one.
     */
    private void ShareSub(final String str) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, str);
        // names is filled in the same order as resolveInfos, so the index the picker reports picks
        // the matching entry.
        final List<ResolveInfo> resolveInfos = this.getPackageManager().queryIntentActivities(sharingIntent, 0);
        List<String> names = new ArrayList<String>();
        for (ResolveInfo ri : resolveInfos) names.add(ri.loadLabel(getPackageManager()).toString());

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Complete Action using...");

        builder1.setItems(names.toArray(new CharSequence[names.size()])
                , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ResolveInfo res = resolveInfos.get(which);

                Intent intents;
                // For this one package, the text is URL-encoded into a view URI with that app's
                // scheme instead of a send intent.
                if (res.activityInfo.packageName.equals("com.whatsapp")) {
                    Uri uri = Uri.parse("whatsapp://send?text=" + Uri.encode(str));
                    intents = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intents);
                } else {

                    // For packages whose name contains this substring, the text extra is replaced
                    // by the store link alone.
                    if (res.activityInfo.packageName.contains("facebook")) {
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.sikhism");
                    }
                    // Setting the package sends the intent straight to the chosen activity's app,
                    // with no further chooser.
                    sharingIntent.setPackage(res.activityInfo.packageName);
                    startActivity(sharingIntent);
                }
            }
        });

        AlertDialog alert = builder1.create();
        alert.show();
    }

    /**
     * One line of the shabad in every script the job reads. Writer and page are copied into each
     * line from the shabad header.
     */
    class FullShabad {

        /**
         * The Akhar fields hold text in the font encoding shown in the list. gurmukhi and punjabi
         * hold the Unicode forms used when sharing.
         */
        String gurmukhiAkhar, english, punjabiAkhar, gurmukhi, punjabi, transliterationEnglish, devanagari, writer;
        int pageNo;

        public FullShabad(String gurmukhiAkhar, String english, String punjabiAkhar, String gurmukhi, String punjabi, String transliterationEnglish, String devanagari, String writer, int pageNo) {
            this.gurmukhiAkhar = gurmukhiAkhar;
            this.english = english;
            this.punjabiAkhar = punjabiAkhar;
            this.gurmukhi = gurmukhi;
            this.punjabi = punjabi;
            this.writer = writer;
            this.transliterationEnglish = transliterationEnglish;
            this.devanagari = devanagari;
            this.pageNo = pageNo;
        }

    }

    /**
     * Only the job's final UI-thread runnable replaces the contents. The adapter and the share
     * handlers read the list.
     */
    ArrayList<FullShabad> shabads = new ArrayList<>();

    /**
     * Requests domainName2 + "/shabad/" + shabadId, reads the whole body, parses it into header
     * fields and FullShabad lines, and hands them to the UI thread. Any failure, including a
     * non-200 reply, ends in a toast and finishes the activity.
     */
    class FullShabadJob implements Runnable {
        @Override
        public void run() {
            HttpURLConnection shabadConn = null;
            BufferedReader in = null;
            try {
                // Set inside the thread before any network work, so refresh sees the job as
                // running.
                isFetching = true;
                URL shabadLink = new URL(GlobalApp.domainName2 + "/shabad/" + shabadId);
                shabadConn = (HttpURLConnection) shabadLink.openConnection();
                // Any other status goes to the else branch, which throws so that the catch below
                // handles it.
                if (shabadConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    in = new BufferedReader(new InputStreamReader(shabadConn.getInputStream()));
                    String line;
                    StringBuffer sb = new StringBuffer();
                    // Joining without line breaks is fine for JSON, since raw newlines can only
                    // sit between tokens.
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    JSONObject resultObject = new JSONObject(sb.toString());
                    // Expects shabadinfo with an integer pageno and source, writer and raag
                    // objects, each with unicode and akhar strings. A missing key throws
                    // JSONException and takes the failure path.
                    JSONObject shabadinfo = resultObject.getJSONObject("shabadinfo");
                    final int pageno = shabadinfo.getInt("pageno");
                    JSONObject source = shabadinfo.getJSONObject("source");
                    JSONObject writer = shabadinfo.getJSONObject("writer");
                    JSONObject raag = shabadinfo.getJSONObject("raag");

                    // Written on this worker thread and read later on the UI thread, when text is
                    // shared.
                    sourceUnicode = source.getString("unicode");
                    writerUnicode = writer.getString("unicode");
                    raagUnicode = raag.getString("unicode");

                    sourceAkhar = source.getString("akhar");
                    writerAkhar = writer.getString("akhar");
                    raagAkhar = raag.getString("akhar");

                    // Header in akhar encoding. For raag R, writer W, page 5 and source S it reads
                    // "R - W - AMg 5 (S)".
                    final String finalValue = raagAkhar + " - " + writerAkhar + " - AMg " + pageno + " (" + sourceAkhar + ")";

                    // Views may be changed only on the UI thread, so the header text is posted
                    // there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            infoView.setText(finalValue);
                        }
                    });

                    // Each element must hold line.gurmukhi with akhar and unicode,
                    // translation.english.default, translation.punjabi.default with akhar and
                    // unicode, and transliteration english.text and devanagari.text.
                    JSONArray shabad = resultObject.getJSONArray("shabad");
                    final ArrayList<FullShabad> lines = new ArrayList<>();
                    for (int i = 0; i < shabad.length(); i++) {

                        JSONObject pad = (JSONObject) shabad.get(i);
                        JSONObject lineObject = pad.getJSONObject("line");
                        JSONObject gurmukhiObject = lineObject.getJSONObject("gurmukhi");
                        JSONObject translationObject = lineObject.getJSONObject("translation");
                        JSONObject larivaarObject = lineObject.getJSONObject("larivaar");
                        JSONObject transliterationObject = lineObject.getJSONObject("transliteration");

                        JSONObject englishObject = translationObject.getJSONObject("english");
                        JSONObject punjabiObject = translationObject.getJSONObject("punjabi").getJSONObject("default");
                        JSONObject transliterationEnglishObject = transliterationObject.getJSONObject("english");
                        JSONObject transliterationDevanagariObject = transliterationObject.getJSONObject("devanagari");

                        String gurmukhiAkhar = gurmukhiObject.getString("akhar");
                        String gurmukhi = gurmukhiObject.getString("unicode");
                        String english = englishObject.getString("default");
                        String punjabiAkhar = punjabiObject.getString("akhar");
                        String punjabi = punjabiObject.getString("unicode");
                        String transliterationEnglish = transliterationEnglishObject.getString("text");
                        String transliterationDevnagari = transliterationDevanagariObject.getString("text");

                        // The Devanagari transliteration goes into the devanagari field. Every
                        // line gets the Unicode writer and the shabad's page.
                        FullShabad s = new FullShabad(gurmukhiAkhar, english, punjabiAkhar, gurmukhi, punjabi, transliterationEnglish, transliterationDevnagari, writerUnicode, pageno);
                        // The lines are collected on this worker thread and replace shabads on
                        // the UI thread, so the list never changes under the ListView.
                        lines.add(s);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing, refilling and rebinding in one UI runnable means the
                            // ListView never sees a half-filled list.
                            shabads.clear();
                            shabads.addAll(lines);
                            listView.setAdapter(shabadAdapter);
                            pd.dismiss();
                            // Cleared only after the new lines are shown, so a refresh cannot
                            // start in between.
                            isFetching = false;
                        }
                    });

                } else {
                    // Carries the status code into the catch below.
                    throw new IOException("HTTP " + shabadConn.getResponseCode());
                }
            } catch (Exception e) {
                // A failed refresh also closes the screen, even though the earlier lines were
                // still shown.
                isFetching = false;
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                        Toast.makeText(FullShabadActivity.this, "Network Problem, Try Again", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            } finally {
                // A failure while closing is ignored, so disconnect always runs.
                try { if (in != null) in.close(); } catch (Exception e) {}
                if (shabadConn != null) shabadConn.disconnect();
            }

        }
    }

    /**
     * Reads shabads and the show flags at bind time, so a rebind is enough to apply flag changes.
     */
    public class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shabads.size();
        }

        @Override
        public Object getItem(int position) {
            return shabads.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is its position, matching how the context menu indexes shabads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so each row's visibility starts from the
            // layout's defaults rather than from a reused row.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_shabad_line, parent, false);
            TextView tvGurmukhi = (TextView) v.findViewById(R.id.tvGurmukhi);
            TextView tvPunjabi = (TextView) v.findViewById(R.id.tvPunjabi);
            TextView tvDevnagri = (TextView) v.findViewById(R.id.tvDevnagri);
            TextView tvHindi = (TextView) v.findViewById(R.id.tvHindi);
            TextView tvTransliterationEnglish = (TextView) v.findViewById(R.id.tvTransliterationEnglish);
            TextView tvEnglish = (TextView) v.findViewById(R.id.tvEnglish);

            // A row stays visible only when its text is non-blank and its flag is on. With
            // showEnglish true but a blank English text, tvEnglish is hidden.
            if (shabads.get(position).punjabiAkhar.trim().isEmpty() || !showPunjabi)
                tvPunjabi.setVisibility(View.GONE);
            if (shabads.get(position).devanagari.trim().isEmpty() || !showDevanagari)
                tvDevnagri.setVisibility(View.GONE);
            if (shabads.get(position).punjabiAkhar.trim().isEmpty() || !showHindi) //we have put the hindi here
                tvHindi.setVisibility(View.GONE);
            if (shabads.get(position).transliterationEnglish.trim().isEmpty() || !showTransliteration)
                tvTransliterationEnglish.setVisibility(View.GONE);
            if (shabads.get(position).english.trim().isEmpty() || !showEnglish)
                tvEnglish.setVisibility(View.GONE);

            Typeface akharFont = Typeface.createFromAsset(getAssets(), "WebAkharThick.ttf");
            Typeface hindiFont = Typeface.createFromAsset(getAssets(), "GurbaniHindi.ttf");
            tvGurmukhi.setTypeface(akharFont, Typeface.NORMAL);
            tvPunjabi.setTypeface(akharFont, Typeface.NORMAL);
            tvHindi.setTypeface(hindiFont, Typeface.BOLD);

            // Gurmukhi and Punjabi are shown in their akhar form with the asset font. The other
            // rows show plain text.
            tvGurmukhi.setText(shabads.get(position).gurmukhiAkhar);
            tvDevnagri.setText(shabads.get(position).devanagari);
            tvTransliterationEnglish.setText(shabads.get(position).transliterationEnglish);
            tvEnglish.setText(shabads.get(position).english);
            tvPunjabi.setText(shabads.get(position).punjabiAkhar);
            tvHindi.setText(shabads.get(position).punjabiAkhar); //we have put the hindi here

            if(shabads.get(position).punjabiAkhar.trim().isEmpty())
                tvPunjabi.setVisibility(View.GONE);

            // Highlights the line whose trimmed akhar text equals the trimmed "shabad" extra from
            // the intent.
            if (shabadText.trim().equals(shabads.get(position).gurmukhiAkhar.trim())) {
                v.setBackgroundColor(getResources().getColor(R.color.searchedShabad));
            }

            return v;
        }

    }
}
