package uk.co.zenlerix.lockr.app.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import org.androidannotations.annotations.EFragment;

import uk.co.zenlerix.lockr.R;

/**
 * Sync settings come entirely from pref_sync.xml, stored in IAppPrefs.
 */
@EFragment
public class fragSync extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("IAppPrefs");
        addPreferencesFromResource(R.xml.pref_sync);
    }

}
