package uk.co.zenlerix.lockr.app.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.IAppPrefs_;
import uk.co.zenlerix.lockr.common.Utils;

/**
 * Language choice screen. The checkboxes act as a single-choice group stored in ManualLanguage.
 */
public class fragLanguage
    extends PreferenceFragment
{

    SwitchPreference AutoLang;
    CheckBoxPreference chkGB;
    CheckBoxPreference chkUS;
    CheckBoxPreference chkDE;
    CheckBoxPreference chkRU;
    CheckBoxPreference chkIT;
    IAppPrefs_ prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("IAppPrefs");
        addPreferencesFromResource(R.xml.pref_language);
    }

    void CallAfterPrefs() {
        // Fields and prefs must be bound before this runs, or it throws NullPointerException.
        AutoLang.setChecked(prefs.AutoLang().get());
        String ml = prefs.ManualLanguage().get();
        // A language box is ticked only when the stored code matches its resource string, so at
        // most one box is ticked when the strings differ.
        chkGB.setChecked(ml.equals(getString(R.string.prefLangGB)));
        chkUS.setChecked(ml.equals(getString(R.string.prefLangUS)));
        chkDE.setChecked(ml.equals(getString(R.string.prefLangDE)));
        chkRU.setChecked(ml.equals(getString(R.string.prefLangRU)));
        chkIT.setChecked(ml.equals(getString(R.string.prefLangIT)));
    }

    boolean LanguageChange(Preference preference, boolean newValue) {
        // Unticks every other box. Unknown keys change nothing.
        switch (preference.getKey()) {
            case "en-GB":
                chkUS.setChecked(false);
                chkDE.setChecked(false);
                chkRU.setChecked(false);
                chkIT.setChecked(false);
                break;
            case "en-US":
                chkGB.setChecked(false);
                chkDE.setChecked(false);
                chkRU.setChecked(false);
                chkIT.setChecked(false);
                break;
            case "de":
                chkGB.setChecked(false);
                chkUS.setChecked(false);
                chkRU.setChecked(false);
                chkIT.setChecked(false);
                break;
            case "ru":
                chkGB.setChecked(false);
                chkUS.setChecked(false);
                chkDE.setChecked(false);
                chkIT.setChecked(false);
                break;
            case "it":
                chkGB.setChecked(false);
                chkUS.setChecked(false);
                chkDE.setChecked(false);
                chkRU.setChecked(false);
                break;
        }
        if (newValue) {
            // Unticking a box leaves the stored language unchanged.
            prefs.ManualLanguage().put(preference.getKey());
        }
        // Returning newValue lets both ticking and unticking take effect.
        return newValue;
    }

    void OfferTranslation() {
        Utils.OpenBrowser(this.getActivity(), "https://social.example/posts/translation");
    }

}
