// Stand-in for play-services-analytics' hit builders (the served analytics can't run beside
// firebase-messaging's play-services): a screen view hit is a map of its type.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            // Key here is type; the library uses &t.
            hit.put("type", "screenview");
            return hit;
        }
    }
}
