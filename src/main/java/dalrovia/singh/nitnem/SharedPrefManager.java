/*
 * Saves the messaging device token under one key of a private preferences file, through an
 * instance obtained from getInstance.
 */
package dalrovia.singh.nitnem;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the messaging device token in the app's private preferences.
 */
public class SharedPrefManager {
    private static final String SHARED_PREF_NAME = "fcm_pref";
    private static final String TAG_TOKEN = "device_token";

    private static SharedPrefManager mInstance;
    private Context mCtx;

    private SharedPrefManager(Context context) {
        mCtx = context;
    }

    /**
     * A new instance is made when a different context is passed, so it never writes through a
     * stale one.
     */
    public static synchronized SharedPrefManager getInstance(Context context) {
        // The contexts are compared by identity. For example, passing the application context
        // after an activity context makes a fresh instance.
        if (mInstance == null || mInstance.mCtx != context) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    public void saveDeviceToken(String token) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_TOKEN, token);
        // apply writes to disk in the background, while later reads of the same file see the new
        // value at once.
        editor.apply();
    }
}
