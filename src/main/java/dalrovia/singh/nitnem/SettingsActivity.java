/*
 * Shows the preference screen from res/xml/preferences. The framework stores each change in the
 * default shared preferences without further code here.
 */
package dalrovia.singh.nitnem;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the default shared preferences that HukamnamaSahibActivity reads on resume and
 * MyFirebaseMessagingService reads for each message.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
