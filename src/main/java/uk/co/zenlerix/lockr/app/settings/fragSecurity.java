package uk.co.zenlerix.lockr.app.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import org.androidannotations.annotations.AfterPreferences;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.PreferenceByKey;
import org.androidannotations.annotations.PreferenceClick;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.fingerprint.FingerprintDatabase;

/**
 * Security settings; the option to reset the fingerprint is offered only when the current wallet
 * has one enrolled.
 */
@EFragment
public class fragSecurity
        extends PreferenceFragment {
    @PreferenceByKey(R.string.prefClearPrint)
    Preference prClearPrint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the XML is loaded so preferences are stored in IAppPrefs.
        getPreferenceManager().setSharedPreferencesName("IAppPrefs");
        addPreferencesFromResource(R.xml.pref_security);
    }

    @AfterPreferences
    void CallAfterPrefs() {
        // Enrolment is checked by the current wallet's name, so switching wallets can change
        // whether the row appears.
        if (!FingerprintDatabase.isEnrolled(Wallet.Current().getName())) {
            getPreferenceScreen().removePreference(prClearPrint);
        }
    }

    //Reset the Fingerprint
    @PreferenceClick(R.string.prefClearPrint)
    void RemoveFingerprint() {
        FingerprintDatabase.UnEnroll(Wallet.Current().getName()); //Removes fingerprint for current wallet
        Toast.makeText(getActivity(), R.string.FingerprintReset
                , Toast.LENGTH_SHORT).show();
        // Removes the row straight away, since no fingerprint is enrolled any more.
        getPreferenceScreen().removePreference(prClearPrint); //removes the preference from fragment
    }

}
