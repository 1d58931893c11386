// Stand-in for play-services-analytics' Tracker (the served analytics can't run beside
// firebase-messaging's play-services): a hit gets the current screen name and is written to the
// log only; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("screen", screenName);
        // Only logged here; the library's Tracker dispatches hits to Google Analytics.
        Log.d("Tracker", trackingId + " " + hit);
    }
}
