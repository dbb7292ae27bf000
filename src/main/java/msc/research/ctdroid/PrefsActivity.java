/*
 * Shows the settings screen from an XML preference resource and makes the custom_param entry open
 * CTParameterActivity.
 */
package msc.research.ctdroid;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class PrefsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);
        // With readAgain false, defaults are applied only the first time, and values the user has
        // set are kept.
        PreferenceManager.setDefaultValues(this,R.xml.prefs,false);
        // Get the custom preference
        Preference customPref = findPreference("custom_param");
        customPref.setIntent(new Intent(this, CTParameterActivity.class));
    }
}
