package uk.co.zenlerix.lockr.app.settings;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import org.androidannotations.annotations.AfterPreferences;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.PreferenceByKey;
import org.androidannotations.annotations.PreferenceChange;

import uk.co.zenlerix.lockr.BuildConfig;
import uk.co.zenlerix.lockr.R;

@EFragment
public class fragTweaks
        extends PreferenceFragment {
    /**
     * The analytics switch is disabled in beta builds; its stored value is left as it is.
     */
    @PreferenceByKey(R.string.prefAllowAnalytics)
    SwitchPreference swAnalytics;

    @PreferenceByKey(R.string.prefStartupFolder)
    ListPreference prStartup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("IAppPrefs");
        addPreferencesFromResource(R.xml.pref_tweaks);
    }

    @AfterPreferences
    void CallAfterPrefs() {
        if (BuildConfig.isBeta) {
            swAnalytics.setEnabled(false);
        } else {
            swAnalytics.setEnabled(true);
        }

        // Shows the current choice as the summary; getEntry returns null when the stored value
        // matches no entry.
        prStartup.setSummary(prStartup.getEntry());
    }

    @PreferenceChange(R.string.prefStartupFolder)
    void StartupFolderChange(Preference preference, String newValue) {
        TypedArray arFolders = getResources().obtainTypedArray(R.array.StartupFolder);
        // The new value must be a decimal index into R.array.StartupFolder; a non-numeric value
        // makes parseInt throw, and an index with no resource gives -1.
        int folder = arFolders.getResourceId(Integer.parseInt(newValue), -1);
        // The TypedArray is recycled right after reading so the shared instance is handed back.
        arFolders.recycle();

        prStartup.setSummary(folder);
    }


}
