/*
 * Shows one day's hukamnama, fetched as JSON, in Gurmukhi, Larivaar, Punjabi and English views,
 * shares it as text or as rendered images, and opens audio and video screens. onCreate wires the
 * buttons, and when the Gurmukhi view is still empty it shows the progress dialog and starts a
 * JobNew for today on a new thread; the refresh and date menu items do the same for today or for a
 * picked date. JobNew.run downloads the response and parseResponse fills the job's date, info and
 * line lists; a UI-thread callback then fills the views, applies the saved visibility choices and
 * dismisses the dialog. The job field and the fetching flag are shared by the UI thread and the
 * worker: the share handlers read the parsed data from job, and fetching stops a second job from
 * starting while one runs. The preference keys hukam_pun, hukam_eng and hukam_lar decide which
 * sections are shown and shared, and onResume applies font, size and night mode.
 */
package dalrovia.singh.nitnem;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HukamnamaSahibActivity extends AppCompatActivity {
    /**
     * All looked up once in onCreate. The Gurmukhi, Punjabi and Larivaar bodies hold the akhar
     * text that run sets, drawn with the WebAkhar typefaces; the English view holds plain text.
     */
    TextView gurmukhiView, punjabiView, titleLarivaarView, larivaarView, titlePunjabiView, titleEnglishView, englishView, dateView;
    LinearLayout mainLayout;
    Button shareTextButton, shareImageButton, audioButton, videoButton;
    private Toolbar toolbar;
    /**
     * showProgressDialog replaces this before each fetch, and the job's UI callbacks dismiss
     * whichever instance the field holds when they run.
     */
    ProgressDialog progressDialog;
    /**
     * Set in onCreate, on refresh and on date pick. The share handlers read job.date, job.info and
     * job.hukamnama from whatever instance is current.
     */
    JobNew job;
    /**
     * Set to true when JobNew.run starts and cleared by its success or failure path. The start,
     * refresh and date paths check it before starting another job.
     */
    boolean fetching = false;
    /**
     * fontSize, thickFont and nightMode are read from default preferences in onResume and applied
     * there to the text views.
     */
    int fontSize;
    boolean thickFont;
    private Tracker mTracker;
    boolean nightMode;
    /**
     * Read by the text share at job.date.monthNumber minus one, so a server monthno of 1 selects
     * entry 0 and a monthno of 12 selects entry 11.
     */
    String[] punjabiMonthNames = {"\u0a1c\u0a28\u0a35\u0a30\u0a40", "\u0a2b\u0a30\u0a35\u0a30\u0a40", "\u0a2e\u0a3e\u0a30\u0a1a",
            "\u0a05\u0a2a\u0a4d\u0a30\u0a48\u0a32", "\u0a2e\u0a08", "\u0a1c\u0a42\u0a28",
            "\u0a1c\u0a41\u0a32\u0a3e\u0a08", "\u0a05\u0a17\u0a38\u0a24", "\u0a38\u0a24\u0a70\u0a2c\u0a30",
            "\u0a05\u0a15\u0a24\u0a42\u0a2c\u0a30", "\u0a28\u0a35\u0a70\u0a2c\u0a30",
            "\u0a26\u0a3f\u0a38\u0a70\u0a2c\u0a30"};

    /**
     * Builds its own chooser instead of the system one. Each activity that accepts a text/plain
     * ACTION_SEND is listed by its label, and because titles is built in the same order, a dialog
     * position maps straight back into resolved.
     */
    private void ShareSub(final String finalTxt) {

        // Build the share intent and list the apps that can handle it
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, finalTxt);
        // Flags 0 asks for every matching activity. If none match, the dialog opens with no items.
        final List<ResolveInfo> resolved = getPackageManager().queryIntentActivities(intent, 0);

        List<String> titles = new ArrayList<>();
        for (ResolveInfo ri : resolved) {
            titles.add(ri.loadLabel(getPackageManager()).toString());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(HukamnamaSahibActivity.this);
        builder.setTitle("Complete Action using...");
        // item indexes titles, which lines up one for one with resolved.
        builder.setItems(titles.toArray(new CharSequence[titles.size()]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                ResolveInfo res = resolved.get(item);
                if (res.activityInfo.packageName.equals("com.whatsapp")) {
                    Uri uri = Uri.parse("whatsapp://send?text=" + Uri.encode(finalTxt));
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(sendIntent);
                } else {
                    // Packages whose name contains facebook get a store link as EXTRA_TEXT;
                    // putExtra on the same key replaces finalTxt.
                    if (res.activityInfo.packageName.contains("facebook")) {
                        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.sikhism");
                    }
                    // Pinning the package sends the intent straight to the picked app instead of
                    // raising another chooser.
                    intent.setPackage(res.activityInfo.packageName);
                    startActivity(intent);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Request code that onRequestPermissionsResult matches to recognise this request.
     */
    private static final int PERMISSION_REQUEST_CODE = 23435;

    /**
     * Both storage permissions must be granted. The image share checks this before building any
     * files.
     */
    private boolean checkPermission() {
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Renders dataToDraw into an 800 px wide PNG under the external cache dir and returns a
     * FileProvider content Uri, or null if writing fails. A typeFace of 1 draws the body in
     * WebAkharThick, and any other value uses the default font. The heading is drawn at the top,
     * and date is the line under it.
     */
    private Uri createFile(String dataToDraw, String heading, String date, int typeFace, String filename) {

        // Body paint, centred by the layout's ALIGN_CENTER. The heading and date paints below
        // centre themselves on an x coordinate instead.
        TextPaint myTextPaintSrc = new TextPaint();
        myTextPaintSrc.setColor(Color.WHITE);
        myTextPaintSrc.setAntiAlias(true);
        myTextPaintSrc.setTextSize(25);
        if (typeFace == 1)
            myTextPaintSrc.setTypeface(Typeface.createFromAsset(getAssets(), "WebAkharThick.ttf"));
        // Wraps the body at 800 px with a line spacing multiplier of 1.0 plus 2 px extra per line.
        // The height of this layout decides the bitmap height.
        DynamicLayout mTextLayoutSrc =
                new DynamicLayout(dataToDraw, myTextPaintSrc, 800, Layout.Alignment.ALIGN_CENTER, 1.0F, 2.0F, true);
        mTextLayoutSrc.getLineCount();
        int bitmapHeight = mTextLayoutSrc.getHeight() + 90; // + 90 for title and shared via

        // The bitmap is exactly as wide as the layout. For a body laid out 1000 px tall, the image
        // is 800 by 1090.
        Bitmap b = Bitmap.createBitmap(800, bitmapHeight, Bitmap.Config.ARGB_4444);
        TextPaint myTextPaint = new TextPaint();
        myTextPaint.setColor(Color.WHITE);
        myTextPaint.setAntiAlias(true);
        myTextPaint.setTextAlign(Paint.Align.CENTER);
        myTextPaint.setTextSize(20);
        myTextPaint.setFakeBoldText(false);
        TextPaint myTextPaint1 = new TextPaint();
        myTextPaint1.setColor(Color.WHITE);
        myTextPaint1.setTextAlign(Paint.Align.CENTER);
        myTextPaint1.setAntiAlias(true);
        myTextPaint1.setTextSize(25);
        myTextPaint1.setTypeface(Typeface.createFromAsset(getAssets(), "WebAkharThick.ttf"));
        TextPaint myTextPaint2 = new TextPaint();
        myTextPaint2.setColor(Color.WHITE);
        myTextPaint2.setTextAlign(Paint.Align.CENTER);
        myTextPaint2.setAntiAlias(true);
        myTextPaint2.setTextSize(20);
        TextPaint myTextPainta = new TextPaint();
        myTextPainta.setColor(Color.WHITE);
        myTextPainta.setAntiAlias(true);
        myTextPainta.setTextSize(18);
        Canvas c = new Canvas(b);
        c.drawColor(getResources().getColor(R.color.hukamnama_background));
        // Heading baseline at y 40 and date baseline at y 75, both centred at x 400. The body
        // layout also starts at y 0, so callers prefix the body with blank lines to keep it clear
        // of these two.
        c.drawText(heading, c.getWidth() / 2, 40, myTextPaint1);
        c.drawText(date, c.getWidth() / 2, 75, myTextPaint2);
        Drawable mDrawable = getResources().getDrawable(R.mipmap.ic_launcher_round);
        // The icon is a 50 px square from x 10 to 60, starting 20 px below the body. With a 1000
        // px body it spans y 1020 to 1070, inside the 1090 px bitmap.
        mDrawable.setBounds(10, mTextLayoutSrc.getHeight() + 20, 50 + 10, mTextLayoutSrc.getHeight() + 20 + 50);
        mDrawable.draw(c);
        // The footer baselines sit 50 and 28 px above the bottom edge, at x 70 just right of the
        // icon. With a 1090 px bitmap they fall at 1040 and 1062.
        c.drawText("Shared via :", 70, b.getHeight() - 50, myTextPainta);
        myTextPainta.setFakeBoldText(true);
        c.drawText("Sikhism Android App", 70, b.getHeight() - 28, myTextPainta);
        // The body is drawn last, at the canvas origin, over the background.
        mTextLayoutSrc.draw(c);
        Uri picUri = null;
        try {
            File file = new File(getFilename(filename));
            try {
                // A file of the same name is removed first. Errors from that delete are ignored,
                // and the stream below would overwrite the file anyway.
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception wft) {
            }
            // Creates the cache directory when it is absent so the stream can open.
            file.getParentFile().mkdirs();
            FileOutputStream outputStream = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
            // FileProvider only builds the Uri if a provider with this authority, the package name
            // plus .provider, is declared for the app. The content Uri is what lets the receiving
            // app read the file.
            picUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "SD Card missing", Toast.LENGTH_LONG).show();
        }
        return picUri;
    }

    /**
     * Names the file after the caller's key, so image keys 1 to 4 each keep one file in the
     * external cache dir, replaced on every share.
     */
    private String getFilename(String filename) {
        File file = new File(getExternalCacheDir().getPath(), filename + ".jpg");
        return file.getAbsolutePath();
    }

    /**
     * The answer arrives in onRequestPermissionsResult. The share dialog is not reopened there, so
     * the user taps the button again after granting.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Loaded once in onCreate and shown only when leaving by back or by the home button.
     */
    private InterstitialAd mAdMobInterstitialAd;

    /**
     * Does nothing until the ad has finished loading, so an early exit shows no ad.
     */
    private void showInterstitialAd() {
        if (mAdMobInterstitialAd != null && mAdMobInterstitialAd.isLoaded()) {
            mAdMobInterstitialAd.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first, so the activity is already finishing when the ad is shown.
        super.onBackPressed();
        showInterstitialAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hukamnama_sahib);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enabling home-as-up makes that item arrive in onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GlobalApp.setupActionBar(HukamnamaSahibActivity.this, "Hukamnama Sahib", false, false);
        mainLayout = (LinearLayout) findViewById(R.id.llmain);
        titlePunjabiView = (TextView) findViewById(R.id.tvTitlePunjabi);
        titleEnglishView = (TextView) findViewById(R.id.tvTitleEnglish);
        titleLarivaarView = (TextView) findViewById(R.id.tvTitleLarivaar);
        // Only the Punjabi and Larivaar titles get the font here. The body views get theirs in
        // onResume, which runs after onCreate.
        Typeface font = Typeface.createFromAsset(getAssets(), "WebAkharThick.ttf");
        titlePunjabiView.setTypeface(font);
        titleLarivaarView.setTypeface(font);
        audioButton = (Button) findViewById(R.id.bt1);
        shareTextButton = (Button) findViewById(R.id.bt2);
        shareImageButton = (Button) findViewById(R.id.bt3);
        videoButton = (Button) findViewById(R.id.btHukamnamaVideo);
        dateView = (TextView) findViewById(R.id.tvDateGregorian);
        dateView.setSelected(true);
        gurmukhiView = (TextView) findViewById(R.id.tvGurmukhi);
        punjabiView = (TextView) findViewById(R.id.tvPunjabi);
        englishView = (TextView) findViewById(R.id.tvEnglish);
        larivaarView = (TextView) findViewById(R.id.tvLarivaar);
        GlobalApp.decodeConfig();

        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the video list screen, passing a fixed list id and title as extras.
                startActivity(new Intent(getBaseContext(), VideosListActivity.class)
                        .putExtra("list_id", "PLsikhVideos").putExtra("list_title", "Sikh Videos"));
            }
        });

        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Audio options dialog. Each list row either plays a fixed recording or, for row
                // 1, asks for a date first.
                final Dialog dialog = new Dialog(HukamnamaSahibActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.layout_hukamnama_audio_options);
                Button btCancel = (Button) dialog.findViewById(R.id.btCancel);
                btCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // titles, urls and desc line up by list position, so position 2 plays urls[2] with
                // titles[2] and desc[2].
                final String[] titles = {"Today's Hukamnama Sahib", "Old Hukamnama Sahib", "Hukamnama Sahib Katha",
                        "Sangrand Hukamnama Sahib"
                };
                final String[] urls = {
                        "http://old.sgpc.net/hukumnama/jpeg%20hukamnama/hukamnama.mp3?_=1",
                        "http://old.sgpc.net/audio/SGPCNET150818.mp3",
                        "http://old.sgpc.net/hukumnama/jpeg%20hukamnama/katha.mp3?_=1",
                        "http://old.sgpc.net/audio/Sangrandhukamna.mp3"
                };
                final String[] desc = {
                        "Sachkhand Sri Harmandir Sahib, Amritsar",
                        "Sri Harmandir Sahib, Amritsar",
                        "Sachkhand Sri Harmandir Sahib, Amritsar",
                        "Sachkhand Sri Harmandir Sahib, Amritsar"
                };

                ListView lv = (ListView) dialog.findViewById(R.id.lv);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_list_item_1, titles);
                lv.setAdapter(adapter);
                AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // The network is checked on each click. With no connection only a toast
                        // shows and the options dialog stays open.
                        if (GlobalApp.isNetworkConnected(getBaseContext())) {
                            // Row 1 builds its url from a picked date. Every other row plays its
                            // fixed url directly.
                            if (position != 1) {
                                Intent i3 = new Intent(getBaseContext(), PlayerActivity.class);
                                i3.putExtra("url", urls[position]);
                                i3.putExtra("title", titles[position]);
                                i3.putExtra("desc", desc[position]);
                                i3.putExtra("from", "hukamnama");
                                startActivity(i3);
                            } else {
                                // The picker opens on the current day.
                                Calendar c = Calendar.getInstance();
                                final int year = c.get(Calendar.YEAR);
                                final int month = c.get(Calendar.MONTH);
                                final int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                                DatePickerDialog datePickerDialog = new DatePickerDialog(HukamnamaSahibActivity.this,
                                        new DatePickerDialog.OnDateSetListener() {
                                            @Override
                                            public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                                                // Indexed by m, which DatePicker gives zero-based,
                                                // so m 0 reads Jan.
                                                String monthNames[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
                                                // Archived audio is named by the date as ddMMyy
                                                String myDate = (d < 10 ? "0" + d : d + "") + "" +
                                                        ((m + 1) < 10 ? "0" + (m + 1) : (m + 1)) +
                                                        (y - 2000);
                                                // For day 5 of the third month, d is 5 and m is 2,
                                                // so myDate starts 0503 and then takes y minus 2000.
                                                Intent i3 = new Intent(getBaseContext(), PlayerActivity.class);
                                                i3.putExtra("url", "http://old.sgpc.net/audio/SGPCNET" + myDate + ".mp3");
                                                i3.putExtra("title", titles[position]);
                                                i3.putExtra("desc", desc[position] + " (" + monthNames[m] + " " + d + ", " + y + ")");
                                                i3.putExtra("from", "hukamnama");
                                                startActivity(i3);
                                            }
                                        }, year, month, dayOfMonth);
                                datePickerDialog.show();
                            }
                            // The options dialog closes once a row is handled; the date picker, if
                            // shown, stays open on its own.
                            dialog.dismiss();
                        } else {
                            GlobalApp.showToast(getBaseContext(), "Check your internet connection");
                        }
                    }
                };
                lv.setOnItemClickListener(listener);
                // Copies the dialog window's attributes and widens the window to the full screen
                // width, with height fitting the content.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                lp.copyFrom(window.getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);

                dialog.show();
            }
        });

        shareTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank Gurmukhi view means no fetch has filled the views yet, and the tap does
                // nothing.
                if (!gurmukhiView.getText().toString().trim().isEmpty()) {
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TITLE, "Hukamnama Sahib");
                    // Header made of the day, the month name from punjabiMonthNames, the year and
                    // the Punjabi weekday from the server.
                    String header = job.date.gregorianDate + " " + punjabiMonthNames[job.date.monthNumber - 1] + " " + job.date.gregorianYear + ", " + job.date.punjabiWeekday;
                    String textGurmukhi = "";
                    String textPunjabi = "";
                    String textLarivaar = "";
                    String textEnglish = "";
                    // Joins the unicode fields rather than the akhar fields shown on screen. The
                    // first line ends in a newline and later lines are joined by spaces. All four
                    // lists are read at the same index, relying on parseResponse adding one entry
                    // to each per line.
                    for (int i = 0; i < job.hukamnama.gurmukhiLines.size(); i++) {
                        if (i == 0) {
                            textGurmukhi += job.hukamnama.gurmukhiLines.get(i).unicode + "\n";
                            textPunjabi += job.hukamnama.translationLines.get(i).punjabiUnicode + "\n";
                            textEnglish += job.hukamnama.translationLines.get(i).englishText + "\n";
                            textLarivaar += job.hukamnama.larivaarLines.get(i).unicode + "\n";
                        } else {
                            textGurmukhi += job.hukamnama.gurmukhiLines.get(i).unicode + " ";
                            textPunjabi += job.hukamnama.translationLines.get(i).punjabiUnicode + " ";
                            textEnglish += job.hukamnama.translationLines.get(i).englishText + " ";
                            textLarivaar += job.hukamnama.larivaarLines.get(i).unicode + " ";
                        }
                    }
                    // Uses the same keys and defaults as the on-screen visibility, so the shared
                    // text holds the sections the user chose to see. The Gurmukhi is added
                    // whatever these are set to.
                    SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(HukamnamaSahibActivity.this);
                    boolean showPunjabiTranslation = myPrefs.getBoolean("hukam_pun", true);
                    boolean showEnglishTranslation = myPrefs.getBoolean("hukam_eng", true);
                    boolean showLarivaar = myPrefs.getBoolean("hukam_lar", true);
                    String shareString = "";
                    // Each enabled section follows a blank line. With all three off, shareString
                    // stays empty and only the Gurmukhi is sent.
                    if (showPunjabiTranslation)
                        shareString = "\n" + textPunjabi;
                    if (showEnglishTranslation)
                        shareString = shareString + "\n\n" + textEnglish;
                    if (showLarivaar)
                        shareString = shareString + "\n\n" + textLarivaar;

                    // A fixed prefix written as escapes, then header, the page from job.info, raag
                    // and writer, the Gurmukhi, the enabled sections and the footer.
                    shareString = "\u0a05\u0a70\u0a2e\u0a4d\u0a30\u0a3f\u0a24\u0a35\u0a47\u0a32\u0a47 \u0a26\u0a3e " +
                            "\u0a39\u0a41\u0a15\u0a2e\u0a28\u0a3e\u0a2e\u0a3e \u0a38\u0a3e\u0a39\u0a3f\u0a2c, \u0a38\u0a71\u0a1a\u0a16\u0a70\u0a21 " +
                            "\u0a36\u0a4d\u0a30\u0a40 \u0a39\u0a30\u0a3f\u0a2e\u0a70\u0a26\u0a30 \u0a38\u0a3e\u0a39\u0a3f\u0a2c \u0a1c\u0a40, " +
                            "\u0a05\u0a70\u0a2e\u0a4d\u0a30\u0a3f\u0a24\u0a38\u0a30, " +
                            header +
                            "\n\n\u0a36\u0a4d\u0a30\u0a40 \u0a17\u0a41\u0a30\u0a42 \u0a17\u0a4d\u0a30\u0a70\u0a25 \u0a38\u0a3e\u0a39\u0a3f\u0a2c \u0a1c\u0a40, \u0a05\u0a70\u0a17-" + job.info.page +
                            "\n" + job.info.raagUnicode + " - " + job.info.writerUnicode +
                            "\n\n" + textGurmukhi + shareString +
                            "\n\nHukamnama Sahib is shared via : " +
                            "\nSikhism Android App" +
                            "\nhttps://play.google.com/store/apps/details?id=com.example.sikhism";

                    ShareSub(shareString);
                }
            }
        });

        shareImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without both storage permissions the tap only requests them. The options dialog
                // opens on a later tap once they are granted.
                if (!checkPermission()) {
                    requestPermission();
                } else {
                    final Dialog dialog = new Dialog(HukamnamaSahibActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.layout_share_hukamnama_image_options);
                    Button btOk = (Button) dialog.findViewById(R.id.ok);
                    Button btCancel = (Button) dialog.findViewById(R.id.cancel);

                    final CheckBox cb1 = (CheckBox) dialog.findViewById(R.id.rb1);
                    final CheckBox cb2 = (CheckBox) dialog.findViewById(R.id.rb2);
                    final CheckBox cb3 = (CheckBox) dialog.findViewById(R.id.rb3);
                    final CheckBox cb4 = (CheckBox) dialog.findViewById(R.id.rb4);

                    // English-style date from the server, drawn under the heading in every image.
                    final String date = job.date.gregorianMonth + " " + job.date.gregorianDate + ", " + job.date.gregorianYear + " " + job.date.gregorianWeekday;
                    btCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    btOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // One Uri per checked box whose image was written. Renders that failed
                            // return null and are left out.
                            ArrayList<Uri> arr = new ArrayList<Uri>();
                            Uri picUri;

                            // Each checked box renders one image under its own file key. Boxes 1,
                            // 2 and 4 pass typeface 1 for a WebAkharThick body; box 3 passes 2.
                            if (cb1.isChecked()) {
                                // This legacy-font heading is drawn with WebAkharThick.
                                String heading = "hukmnwmw swihb, SRI hirmMdr swihb, AMimRqsr";
                                int typeface = 1;
                                String quote = "SRI gurU gRMQ swihb jI (AMg - " + job.info.page + ")";
                                // The three leading newlines leave the top of the body layout
                                // empty for the heading and date that createFile draws there. The
                                // quote with the page number closes the body.
                                String dataToDraw = "\n\n\n" + gurmukhiView.getText().toString() + "\n\n" + quote;
                                picUri = createFile(dataToDraw, heading, date, typeface, "1");
                                if (picUri != null)
                                    arr.add(picUri);
                            }

                            if (cb2.isChecked()) {
                                String heading = "hukmnwmw swihb, SRI hirmMdr swihb, AMimRqsr";
                                int typeface = 1;
                                String quote = "SRI gurU gRMQ swihb jI (AMg - " + job.info.page + ")";
                                String dataToDraw = "\n\n\n{ pMjwbI ivAwiKAw }\n" + punjabiView.getText().toString() + "\n\n" + quote;
                                picUri = createFile(dataToDraw, heading, date, typeface, "2");
                                if (picUri != null)
                                    arr.add(picUri);
                            }

                            if (cb3.isChecked()) {
                                String heading = "hukmnwmw swihb, SRI hirmMdr swihb, AMimRqsr";
                                // Any value other than 1 means the default font, so the English
                                // body reads normally. The heading is still drawn with
                                // WebAkharThick, since createFile always uses it for headings.
                                int typeface = 2;
                                String quote = "Sri Guru Granth Sahib Ji (Ang - " + job.info.page + ")";
                                String dataToDraw = "\n\n\n{ English Translation }\n" + englishView.getText().toString() + "\n\n" + quote;
                                picUri = createFile(dataToDraw, heading, date, typeface, "3");
                                if (picUri != null)
                                    arr.add(picUri);
                            }

                            if (cb4.isChecked()) {
                                String heading = "hukmnwmw swihb, SRI hirmMdr swihb, AMimRqsr";
                                int typeface = 1;
                                String quote = "SRI gurU gRMQ swihb jI (AMg - " + job.info.page + ")";
                                String dataToDraw = "\n\n\n{ lVIvwr }\n" + larivaarView.getText().toString() + "\n\n" + quote;
                                picUri = createFile(dataToDraw, heading, date, typeface, "4");
                                if (picUri != null)
                                    arr.add(picUri);
                            }

                            // Nothing is sent when no box is checked or every write failed, and
                            // the dialog then stays open.
                            if (arr.size() == 0)
                                return;

                            Intent share = new Intent();

                            // One image goes with ACTION_SEND plus a footer text. Two or more go
                            // as a Uri list with ACTION_SEND_MULTIPLE and no text.
                            if (arr.size() == 1) {
                                share.setAction(Intent.ACTION_SEND);
                                share.putExtra(Intent.EXTRA_STREAM, arr.get(0));
                                share.putExtra(Intent.EXTRA_TEXT, "Hukamnama Sahib is shared via : " +
                                        "\nNitnem Android App" +
                                        "\nhttps://play.google.com/store/apps/details?id=com.example.sikhism");
                            } else {
                                share.setAction(Intent.ACTION_SEND_MULTIPLE);
                                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arr);
                            }

                            share.putExtra(Intent.EXTRA_SUBJECT, "Today's Hukumnama from Sri Harmandir Sahib, Amritsar");
                            share.setType("image/jpeg");
                            // Uses the system chooser, unlike the text share, which builds its own
                            // list in ShareSub.
                            startActivity(Intent.createChooser(share, "Share Hukumnama"));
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
            }

        });

        // Without a network the screen closes at once. Otherwise the first fetch runs only while
        // the Gurmukhi view is still empty.
        if (!GlobalApp.isNetworkConnected(getBaseContext())) {
            GlobalApp.showToast(getBaseContext(), "Check your internet connection");
            finish();
        } else if (gurmukhiView.getText().toString().trim().isEmpty()) {
            if (!fetching) {
                showProgressDialog();
                // today is sent as the path segment; the date menu sends year/month/day instead.
                job = new JobNew("today");
                new Thread(job).start();
            } else
                GlobalApp.showToast(getBaseContext(), "Already Fetching");
        }

        // The ad loads in the background, and showInterstitialAd checks isLoaded before showing
        // it.
        mAdMobInterstitialAd = new InterstitialAd(this);
        mAdMobInterstitialAd.setAdUnitId(getString(R.string.nitnem_interstitial));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("0514F25920964ABC0B810E77EC5B53F2").build();
        mAdMobInterstitialAd.loadAd(adRequest);

        // The cast needs the application class to be AnalyticsApplication. The tracker is used in
        // onResume.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.settings_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the activity the same way back does, then shows the ad if one has loaded.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            showInterstitialAd();
        } else if (item.getItemId() == R.id.settings) {
            Intent i = new Intent(getBaseContext(), SettingsActivity.class);
            startActivity(i);
        } else if (item.getItemId() == R.id.translation_options) {
            final Dialog dialog;
            // Not cancelable, so it closes only through OK, which applies the choices and saves
            // them in one step.
            dialog = new Dialog(HukamnamaSahibActivity.this, R.style.Theme_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_translation_options_hukamnama_sahib);
            dialog.setCancelable(false);
            SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(HukamnamaSahibActivity.this);
            final SharedPreferences.Editor prefsEditor = myPrefs.edit();
            boolean showPunjabiTranslation = myPrefs.getBoolean("hukam_pun", true);
            boolean showEnglishTranslation = myPrefs.getBoolean("hukam_eng", true);
            boolean showLarivaar = myPrefs.getBoolean("hukam_lar", true);
            final CheckBox englishCheckbox = (CheckBox) dialog.findViewById(R.id.cb_english_translation);
            final CheckBox punjabiCheckbox = (CheckBox) dialog.findViewById(R.id.cb_punjabi_translation);
            final CheckBox larivaarCheckbox = (CheckBox) dialog.findViewById(R.id.cb_lariwar);
            englishCheckbox.setChecked(showEnglishTranslation);
            punjabiCheckbox.setChecked(showPunjabiTranslation);
            larivaarCheckbox.setChecked(showLarivaar);
            Typeface font = Typeface.createFromAsset(getAssets(), "WebAkharThick.ttf");
            punjabiCheckbox.setTypeface(font);
            larivaarCheckbox.setTypeface(font);
            Button okButton = (Button) dialog.findViewById(R.id.btOK);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (punjabiCheckbox.isChecked())
                        punjabiView.setVisibility(View.VISIBLE);
                    else
                        punjabiView.setVisibility(View.GONE);
                    // Each title copies its body view's visibility, so a heading never shows
                    // without its text.
                    titlePunjabiView.setVisibility(punjabiView.getVisibility());
                    if (englishCheckbox.isChecked())
                        englishView.setVisibility(View.VISIBLE);
                    else
                        englishView.setVisibility(View.GONE);
                    titleEnglishView.setVisibility(englishView.getVisibility());
                    if (larivaarCheckbox.isChecked())
                        larivaarView.setVisibility(View.VISIBLE);
                    else
                        larivaarView.setVisibility(View.GONE);
                    titleLarivaarView.setVisibility(larivaarView.getVisibility());
                    prefsEditor.putBoolean("hukam_eng", englishCheckbox.isChecked());
                    prefsEditor.putBoolean("hukam_pun", punjabiCheckbox.isChecked());
                    prefsEditor.putBoolean("hukam_lar", larivaarCheckbox.isChecked());
                    // commit writes synchronously, so the text share and the next fetch read the
                    // new values at once.
                    prefsEditor.commit();
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (item.getItemId() == R.id.calendar) {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(HukamnamaSahibActivity.this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int m, int d) {
                            if (!GlobalApp.isNetworkConnected(getBaseContext())) {
                                GlobalApp.showToast(getBaseContext(), "Check your internet connection");
                            } else if (!fetching) {
                                // The titles are hidden while the fetch runs. The success path
                                // shows them again from preferences; the failure path leaves them
                                // hidden.
                                titlePunjabiView.setVisibility(View.GONE);
                                titleEnglishView.setVisibility(View.GONE);
                                titleLarivaarView.setVisibility(View.GONE);
                                showProgressDialog();
                                job = new JobNew(year + "/" + (m + 1) + "/" + d);
                                new Thread(job).start();
                            } else
                                GlobalApp.showToast(getBaseContext(), "Already Fetching");
                        }
                    }, year, month, dayOfMonth);
            datePickerDialog.show();
        } else if (item.getItemId() == R.id.refresh) {
            if (!GlobalApp.isNetworkConnected(getBaseContext())) {
                GlobalApp.showToast(getBaseContext(), "Check your internet connection");
            } else if (!fetching) {
                titlePunjabiView.setVisibility(View.GONE);
                titleEnglishView.setVisibility(View.GONE);
                titleLarivaarView.setVisibility(View.GONE);
                showProgressDialog();
                job = new JobNew("today");
                new Thread(job).start();
            } else
                GlobalApp.showToast(getBaseContext(), "Already Fetching");
        }
        // super is called for every item, including those handled above, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Results come in request order, read at index 0 and write at index 1. An empty
                // array, which an interrupted request gives, is ignored.
                if (grantResults.length > 0) {
                    boolean readAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    // A denial only explains where to grant the permissions; OK just closes the
                    // dialog.
                    if (!readAccepted || !writeAccepted) {
                        AlertDialog alertDialog = new AlertDialog.Builder(HukamnamaSahibActivity.this)
                                .setMessage("All Permissions are required. Please allow from Settings -> Apps -> Sikhism -> Permissions")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .create();
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                }
                break;
        }

    }

    @Override
    protected void onResume() {
        // Runs on every return, including from the settings screen, so changes to font, size or
        // night mode apply without a new fetch.
        super.onResume();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(HukamnamaSahibActivity.this);
        thickFont = sharedPref.getBoolean("hukamnama_font_style", true);
        // The size is stored as a string and parsed. The default 20 gives 20 dp text in all four
        // body views.
        fontSize = Integer.parseInt(sharedPref.getString("hukamnama_font_size", "20"));
        nightMode = sharedPref.getBoolean("hukamnama_night_mode", false);
        gurmukhiView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        punjabiView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        englishView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        larivaarView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        if (nightMode) {
            mainLayout.setBackgroundColor(getResources().getColor(R.color.nightmode_bg));
            gurmukhiView.setTextColor(getResources().getColor(R.color.nightmode_fg));
            punjabiView.setTextColor(getResources().getColor(R.color.nightmode_fg));
            larivaarView.setTextColor(getResources().getColor(R.color.nightmode_fg));
            englishView.setTextColor(getResources().getColor(R.color.nightmode_fg));
            titleEnglishView.setTextColor(getResources().getColor(R.color.nightmode_fg));
            titlePunjabiView.setTextColor(getResources().getColor(R.color.nightmode_fg));
            titleLarivaarView.setTextColor(getResources().getColor(R.color.nightmode_fg));
        } else {
            mainLayout.setBackgroundColor(getResources().getColor(R.color.daymode_bg));
            gurmukhiView.setTextColor(Color.BLACK);
            punjabiView.setTextColor(Color.BLACK);
            larivaarView.setTextColor(Color.BLACK);
            englishView.setTextColor(Color.BLACK);
            titleEnglishView.setTextColor(Color.BLACK);
            titlePunjabiView.setTextColor(Color.BLACK);
            titleLarivaarView.setTextColor(Color.BLACK);
        }
        // Thick style uses WebAkharThick as is, with bold English. Slim style uses WebAkharSlim
        // with bold applied, and normal English.
        if (thickFont) {
            Typeface font = Typeface.createFromAsset(getAssets(), "WebAkharThick.ttf");
            gurmukhiView.setTypeface(font);
            punjabiView.setTypeface(font);
            larivaarView.setTypeface(font);
            englishView.setTypeface(null, Typeface.BOLD);
        } else {
            Typeface font = Typeface.createFromAsset(getAssets(), "WebAkharSlim.ttf");
            gurmukhiView.setTypeface(font, Typeface.BOLD);
            punjabiView.setTypeface(font, Typeface.BOLD);
            larivaarView.setTypeface(font, Typeface.BOLD);
            englishView.setTypeface(null, Typeface.NORMAL);
        }

        // Reports a screen view on every resume, not only the first.
        mTracker.setScreenName("HukamnamaSahibActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * One fetch of one date query. The instance replaces job on every fetch, and a failed fetch
     * puts back the job whose hukamnama the views still show, for the share handlers to read.
     */
    class JobNew implements Runnable {
        /**
         * New empty holders for each job. parseResponse fills them on the worker thread before the
         * UI callback reads them.
         */
        HukamnamaDate date;
        HukamnamaInfo info;
        Hukamnama hukamnama;
        String dateQuery;
        /**
         * Initialised while the instance is being built, so it holds the job field's value from
         * just before the new job is assigned; for the first job it is null.
         */
        JobNew previous = job;

        JobNew(String dateQuery) {
            this.dateQuery = dateQuery;
            date = new HukamnamaDate();
            info = new HukamnamaInfo();
            hukamnama = new Hukamnama();
        }

        /**
         * Any missing key or parse error is caught and only printed. Fields read so far keep their
         * values, the rest keep defaults, and the line lists may be partly filled; run still goes
         * on to update the views.
         */
        void parseResponse(StringBuffer response) {
            try {
                JSONObject jObject = new JSONObject(response.toString());
                JSONObject dateObject = jObject.getJSONObject("date");
                JSONObject gregorianObject = dateObject.getJSONObject("gregorian");
                JSONObject nanakshahiObj = dateObject.getJSONObject("nanakshahi");
                JSONObject nanakshahiEnglishObj = nanakshahiObj.getJSONObject("english");
                JSONObject nanakshahiPunjabiObj = nanakshahiObj.getJSONObject("punjabi");
                date.gregorianDate = gregorianObject.getInt("date");
                date.gregorianYear = gregorianObject.getInt("year");
                date.gregorianMonth = gregorianObject.getString("month");
                // monthno arrives as a string and is parsed into the number that indexes
                // punjabiMonthNames.
                date.monthNumber = Integer.parseInt(gregorianObject.getString("monthno"));
                date.gregorianWeekday = gregorianObject.getString("day");
                date.nanakshahiDate = nanakshahiEnglishObj.getInt("date");
                date.nanakshahiYear = nanakshahiEnglishObj.getInt("year");
                date.nanakshahiMonth = nanakshahiEnglishObj.getString("month");
                date.punjabiDate = nanakshahiPunjabiObj.getString("date");
                date.punjabiMonth = nanakshahiPunjabiObj.getString("month");
                date.punjabiYear = nanakshahiPunjabiObj.getString("year");
                date.punjabiWeekday = nanakshahiPunjabiObj.getString("day");

                JSONObject infoObject = jObject.getJSONObject("hukamnamainfo");
                JSONObject sourceObject = infoObject.getJSONObject("source");
                JSONObject writerObject = infoObject.getJSONObject("writer");
                JSONObject raagObject = infoObject.getJSONObject("raag");
                info.page = infoObject.getInt("pageno");
                info.sourceId = sourceObject.getString("id");
                info.sourceAkhar = sourceObject.getString("akhar");
                info.sourceEnglish = sourceObject.getString("english");
                info.sourceUnicode = sourceObject.getString("unicode");
                info.writerId = writerObject.getInt("id");
                info.writerAkhar = writerObject.getString("akhar");
                info.writerEnglish = writerObject.getString("english");
                info.writerUnicode = writerObject.getString("unicode");
                info.raagId = raagObject.getInt("id");
                info.raagAkhar = raagObject.getString("akhar");
                info.raagEnglish = raagObject.getString("english");
                info.raagUnicode = raagObject.getString("unicode");

                // Each element adds one entry to all three line lists together, keeping them the
                // same length and aligned by index for the joins in run and in the text share.
                JSONArray hukamnamaLines = jObject.getJSONArray("hukamnama");
                for (int i = 0; i < hukamnamaLines.length(); i++) {
                    JSONObject pObject = hukamnamaLines.getJSONObject(i);
                    JSONObject lineObject = pObject.getJSONObject("line");
                    // The id is not stored, but a line without one throws and ends the parse at
                    // that point.
                    lineObject.getInt("id");
                    JSONObject gurmukhiObject = lineObject.getJSONObject("gurmukhi");
                    JSONObject larivaarObject = lineObject.getJSONObject("larivaar");
                    JSONObject translationObject = lineObject.getJSONObject("translation");
                    JSONObject englishObject = translationObject.getJSONObject("english");
                    JSONObject punjbObject = translationObject.getJSONObject("punjabi");
                    JSONObject punjabiDefaultObject = punjbObject.getJSONObject("default");
                    String gurmukhiAkhar = gurmukhiObject.getString("akhar");
                    String gurmukhiUnicode = gurmukhiObject.getString("unicode");
                    // hukamnama.new is needed because the line classes are inner classes bound to
                    // this Hukamnama instance.
                    Hukamnama.Gurmukhi gurmukhiLine = hukamnama.new Gurmukhi(gurmukhiAkhar, gurmukhiUnicode);
                    String larivaarAkhar = larivaarObject.getString("akhar");
                    String larivaarUnicode = larivaarObject.getString("unicode");
                    Hukamnama.Larivaar larivaarLine = hukamnama.new Larivaar(larivaarAkhar, larivaarUnicode);
                    String english = englishObject.getString("default");
                    String punjabiD = punjabiDefaultObject.getString("akhar");
                    String punjabiDU = punjabiDefaultObject.getString("unicode");
                    Hukamnama.Translation translationLine = hukamnama.new Translation(english, punjabiD, punjabiDU);
                    hukamnama.gurmukhiLines.add(gurmukhiLine);
                    hukamnama.larivaarLines.add(larivaarLine);
                    hukamnama.translationLines.add(translationLine);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            HttpURLConnection httpURLConnection = null;
            BufferedReader reader = null;
            try {
                // Set on the worker thread; cleared on the UI thread after success, or in the
                // catch block after a failure.
                fetching = true;
                // The query becomes the last path segment, either today or year/month/day.
                URL url = new URL(GlobalApp.domainName2 + "/hukamnama/" + dateQuery);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                // Any code other than 200 becomes an IOException, so it takes the same failure
                // path as network errors.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    String temp;
                    final StringBuffer response = new StringBuffer();
                    // readLine drops the line breaks, which the JSON parse does not need.
                    while ((temp = reader.readLine()) != null) {
                        response.append(temp);
                    }
                    parseResponse(response);
                    // Views are only touched on the UI thread. date, info and hukamnama are read
                    // there after parseResponse has filled them.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // English month, day, year and weekday, then source with page, writer
                            // and raag, each group set apart by five spaces.
                            dateView.setText(date.gregorianMonth + " " + date.gregorianDate + ", "
                                    + date.gregorianYear + " - " + date.gregorianWeekday
                                    + "     " + info.sourceEnglish + " (Ang - " + info.page + ")"
                                    + "     " + info.writerEnglish + "     " + info.raagEnglish);
                            String textGurmukhi = "";
                            String textPunjabi = "";
                            String textLarivaar = "";
                            String textEnglish = "";
                            // Same joining as the text share, but with the akhar fields, which the
                            // WebAkhar fonts set in onResume render. trim removes the trailing
                            // space.
                            for (int i = 0; i < hukamnama.gurmukhiLines.size(); i++) {
                                if (i == 0) {
                                    textGurmukhi += hukamnama.gurmukhiLines.get(i).akhar + "\n";
                                    textPunjabi += hukamnama.translationLines.get(i).punjabiAkhar + "\n";
                                    textEnglish += hukamnama.translationLines.get(i).englishText + "\n";
                                    textLarivaar += hukamnama.larivaarLines.get(i).akhar + "\n";
                                } else {
                                    textGurmukhi += hukamnama.gurmukhiLines.get(i).akhar + " ";
                                    textPunjabi += hukamnama.translationLines.get(i).punjabiAkhar + " ";
                                    textEnglish += hukamnama.translationLines.get(i).englishText + " ";
                                    textLarivaar += hukamnama.larivaarLines.get(i).akhar + " ";
                                }
                            }
                            gurmukhiView.setText(textGurmukhi.trim());
                            punjabiView.setText(textPunjabi.trim());
                            englishView.setText(textEnglish.trim());
                            larivaarView.setText(textLarivaar.trim());
                            // Cleared only after the views are filled, so a new fetch cannot begin
                            // mid-update.
                            fetching = false;
                            SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(HukamnamaSahibActivity.this);
                            boolean showPunjabiTranslation = myPrefs.getBoolean("hukam_pun", true);
                            boolean showEnglishTranslation = myPrefs.getBoolean("hukam_eng", true);
                            boolean showLarivaar = myPrefs.getBoolean("hukam_lar", true);
                            // Visibility follows the saved preferences, undoing the hiding done
                            // before the fetch.
                            punjabiView.setVisibility(showPunjabiTranslation ? View.VISIBLE : View.GONE);
                            titlePunjabiView.setVisibility(showPunjabiTranslation ? View.VISIBLE : View.GONE);
                            englishView.setVisibility(showEnglishTranslation ? View.VISIBLE : View.GONE);
                            titleEnglishView.setVisibility(showEnglishTranslation ? View.VISIBLE : View.GONE);
                            titleLarivaarView.setVisibility(showLarivaar ? View.VISIBLE : View.GONE);
                            larivaarView.setVisibility(showLarivaar ? View.VISIBLE : View.GONE);
                            // Dismisses whichever dialog progressDialog holds at this moment.
                            progressDialog.dismiss();
                        }
                    });
                } else
                    throw new IOException("Response code " + httpURLConnection.getResponseCode());
            } catch (final Exception e) {
                // Reached by bad URLs, I/O errors, non-200 codes and anything else thrown outside
                // parseResponse. Parse errors never arrive here, since parseResponse catches them.
                fetching = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titlePunjabiView.setVisibility(View.GONE);
                        titleEnglishView.setVisibility(View.GONE);
                        titleLarivaarView.setVisibility(View.GONE);
                        // With previous null, the failed job stays current, holding empty lists
                        // and default date fields.
                        if (previous != null)
                            job = previous;
                        progressDialog.dismiss();
                        GlobalApp.showToast(getBaseContext(), "Server problem, Try again");
                    }
                });
            } finally {
                // The reader is closed and the connection dropped whether the fetch worked or not.
                // A close error is ignored.
                try { if (reader != null) reader.close(); } catch (Exception e) {}
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }
        }

        /**
         * Gregorian fields feed the date line and the image date. monthNumber and punjabiWeekday
         * feed the text share header.
         */
        class HukamnamaDate {
            int gregorianDate, gregorianYear, nanakshahiDate, nanakshahiYear, monthNumber;
            String gregorianMonth, gregorianWeekday, nanakshahiMonth, punjabiDate,
                    punjabiMonth, punjabiYear, punjabiWeekday;
        }

        /**
         * page feeds the date line and the share quotes. The English names feed the date line, and
         * the unicode raag and writer feed the text share.
         */
        class HukamnamaInfo {
            int page, raagId, writerId;
            String sourceId, sourceAkhar, sourceEnglish, sourceUnicode,
                    writerAkhar, writerEnglish, writerUnicode, raagAkhar, raagEnglish, raagUnicode;
        }

        /**
         * parseResponse keeps the three lists the same length, one entry per hukamnama line, and
         * readers index them together.
         */
        class Hukamnama {
            ArrayList<Gurmukhi> gurmukhiLines;
            ArrayList<Larivaar> larivaarLines;
            ArrayList<Translation> translationLines;

            Hukamnama() {
                gurmukhiLines = new ArrayList<>();
                larivaarLines = new ArrayList<>();
                translationLines = new ArrayList<>();
            }

            /**
             * akhar is the form shown in the views with the WebAkhar fonts, and unicode is the
             * form the text share sends.
             */
            class Gurmukhi {
                String akhar, unicode;

                public Gurmukhi(String akhar, String unicode) {
                    this.akhar = akhar;
                    this.unicode = unicode;
                }
            }

            class Larivaar {
                String akhar, unicode;

                public Larivaar(String akhar, String unicode) {
                    this.akhar = akhar;
                    this.unicode = unicode;
                }
            }

            /**
             * English has a single form, while Punjabi keeps akhar for display and unicode for
             * sharing.
             */
            class Translation {
                String englishText, punjabiAkhar, punjabiUnicode;

                public Translation(String englishText, String punjabiAkhar, String punjabiUnicode) {
                    this.englishText = englishText;
                    this.punjabiAkhar = punjabiAkhar;
                    this.punjabiUnicode = punjabiUnicode;
                }
            }
        }
    }

    public void showProgressDialog() {
        // Builds a new dialog on each call and stores it in progressDialog for the job callbacks
        // to dismiss. Back and outside taps cannot cancel it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Fetching Data");
        progressDialog.setMessage("It will take few seconds. Please wait.");
        progressDialog.setCancelable(false);
        progressDialog.setIcon(R.mipmap.ic_launcher_round);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Indeterminate horizontal bar with its number and percent text removed, since the fetch
        // reports no progress.
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setProgressPercentFormat(null);
        // The only way out while a fetch runs: it closes the dialog and finishes the activity.
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.dismiss();
                finish();
            }
        });
        progressDialog.show();
    }
}
