/*
 * Starts the app and acts as the shared toolbox for its screens. onCreate reads
 * settings.properties from the raw resources into one static Properties and copies the values into
 * public static fields, so any screen can read them without a Context. It also registers the
 * notification channel. The static helpers each stand alone: they check connectivity, style the
 * action bar title, load images, show toasts, share the app and turn a drawable into a bitmap. The
 * fields stay null until onCreate has run, and a missing key leaves its field null for good.
 */
package dalrovia.singh.nitnem;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The application: loads the server settings from res/raw/settings.properties at start, creates
 * the notification channel and holds the helpers the screens share.
 */
public class GlobalApp extends AnalyticsApplication {

    public static String domainName1;
    public static String domainName2;
    public static String adminPagesPath;
    public static String registerPath;
    public static String registerParams;
    public static String virtualTourPath;
    public static String ownerName;
    public static String appIdQuery;
    public static String configPart8;
    public static String configPart9;
    public static String configPart10;
    public static String configPart11;
    public static String configPart12;
    public static String configPart13;
    public static String apiKey1;
    public static String apiKey2;

    /**
     * Static so that decodeConfig, which has no instance, reads the same values that onCreate
     * loaded.
     */
    private static Properties settings = new Properties();

    @Override
    public void onCreate() {
        super.onCreate();
        // On an IOException the stack trace is printed and settings stays empty, so every
        // getProperty below returns null instead of failing.
        try {
            InputStream input = getResources().openRawResource(R.raw.settings);
            settings.load(input);
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        domainName1 = settings.getProperty("domainName1");
        domainName2 = settings.getProperty("domainName2");
        adminPagesPath = settings.getProperty("adminPagesPath");
        registerPath = settings.getProperty("registerPath");
        registerParams = settings.getProperty("registerParams");
        virtualTourPath = settings.getProperty("virtualTourPath");
        ownerName = settings.getProperty("ownerName");
        appIdQuery = settings.getProperty("appIdQuery");
        // Screens opened straight from a notification use the config parts without calling
        // decodeConfig, so they are loaded here too.
        decodeConfig();
        // A new install gets the bundled database before a favourite or Nitnem Audio opens it
        if (!NitnemAudioActivity.checkDataBase())
            NitnemAudioActivity.copyDataBase(this);

        // Notification channels exist only from API 26. MyReceiver posts to this same
        // "sikhismServiceChannel" id. Creating a channel whose id already exists keeps the
        // existing one, so this can run on every start without making a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("sikhismServiceChannel", "Sikhism", NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    /**
     * Loads the blog, video and shabad config parts and the API keys from the settings that
     * onCreate read.
     */
    public static void decodeConfig() {
        // Reads only from settings, so it gives nulls if called before onCreate has loaded the
        // file; calling it again just re-reads the same values.
        configPart8 = settings.getProperty("configPart8");
        configPart9 = settings.getProperty("configPart9");
        configPart10 = settings.getProperty("configPart10");
        configPart11 = settings.getProperty("configPart11");
        configPart12 = settings.getProperty("configPart12");
        configPart13 = settings.getProperty("configPart13");
        apiKey1 = settings.getProperty("apiKey1");
        apiKey2 = settings.getProperty("apiKey2");
    }

    /**
     * Only an active, connected network counts; getActiveNetworkInfo returns null when there is no
     * network, which gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * 0 when not connected, 1 on wifi, 2 on mobile data.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A connected network of any other type, such as Ethernet, falls through both checks and
        // also returns 0.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            }
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Sets the support action bar's title, in the WebAkharThick font when gurmukhiFont is true
     * and in bold when bold is true. The activity must have set its support action bar first.
     */
    public static void setupActionBar(AppCompatActivity activity, String title, boolean gurmukhiFont, boolean bold) {
        ActionBar actionBar = activity.getSupportActionBar();
        // Without a support action bar there is nothing to style, so the call does nothing.
        if (actionBar == null) {
            return;
        }
        // With neither option the plain string is used and the font asset is never opened.
        if (!gurmukhiFont && !bold) {
            actionBar.setTitle(title);
            return;
        }
        // The asset is read again on every call. Without the Gurmukhi font, the null family makes
        // Typeface.create derive the bold or normal style from the default typeface.
        Typeface font = gurmukhiFont ? Typeface.createFromAsset(activity.getAssets(), "WebAkharThick.ttf") : null;
        final Typeface typeface = Typeface.create(font, bold ? Typeface.BOLD : Typeface.NORMAL);
        SpannableString spannableTitle = new SpannableString(title);
        // The span covers the whole title, e.g. 0 to 6 for "Nitnem". It sets the typeface both
        // when measuring and when drawing, so the measured widths match the drawn text.
        spannableTitle.setSpan(new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint textPaint) {
                textPaint.setTypeface(typeface);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setTypeface(typeface);
            }
        }, 0, spannableTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(spannableTitle);
    }

    public static void loadImage(ImageView imageView, String url) {
        Picasso.get().load(url).into(imageView);
    }

    public static void loadImage(ImageView imageView, String url, int placeholder) {
        // placeholder is a drawable resource, shown until the download finishes.
        Picasso.get().load(url).placeholder(placeholder).into(imageView);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends plain text through a chooser titled from R.string.send_to, so the user picks the
     * target app each time.
     */
    public static void shareApp(Activity activity) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Download *Sikhism Android App*\n" +
                "https://play.google.com/store/apps/details?id=com.example.sikhism");
        sendIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getText(R.string.send_to)));
    }

    /**
     * Draws the drawable into a new bitmap of its own size, or returns its bitmap when it has one.
     */
    public static Bitmap drawableToBitmap(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // A BitmapDrawable's own bitmap is returned without any drawing; one without a bitmap
        // falls through and is drawn instead.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, and createBitmap rejects sizes below 1, so a
        // width of -1 becomes a 1-pixel bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
