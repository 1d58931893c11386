/*
 * Hands every caller the same analytics Tracker, built from the application context the first time
 * one is asked for.
 */
package dalrovia.singh.nitnem;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Application that hands out one shared analytics Tracker.
 */
public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    /**
     * Made on the first call and kept for the life of the application.
     */
    synchronized public Tracker getDefaultTracker() {
        // Synchronized, so two threads asking at once still create only one Tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("YOUR_TRACKING_ID");
        }
        return mTracker;
    }
}
