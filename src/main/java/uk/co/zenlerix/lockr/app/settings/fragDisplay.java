package uk.co.zenlerix.lockr.app.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.eSettingType;

/**
 * Sort preferences that mirror their switch states into the open wallet's settings and its prefs.
 */
public class fragDisplay extends PreferenceFragment {

	SwitchPreference AutoSortGroupContents;
	SwitchPreference AutoSortCardContents;
	SwitchPreference NaturalOrder;
	SwitchPreference FoldersFirst;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The preferences are kept under "IAppPrefs" instead of the default shared preferences
		// file.
		getPreferenceManager().setSharedPreferencesName("IAppPrefs");
		addPreferencesFromResource(R.xml.pref_sort);
	}

    void CallAfterPrefs() {
        // With no open wallet the switches keep the values stored in shared preferences.
        if(Wallet.Current() == null)
            return;
        AutoSortGroupContents.setChecked(Wallet.Current().getPrefs().AutoSortGroupContents);
		AutoSortCardContents.setChecked(Wallet.Current().getPrefs().AutoSortCardContents);
        FoldersFirst.setChecked(Wallet.Current().getPrefs().SortFoldersFirst);
        NaturalOrder.setChecked(Wallet.Current().getPrefs().NaturalOrder);
    }

	/**
	 * Each change handler writes the setting as "1" or "0", updates the cached prefs field, then
	 * sets the switch; with no open wallet the switch only keeps its value in shared preferences.
	 */
	void AutoFolderChange(Preference preference, boolean value){
        if(Wallet.Current() == null)
            return;
        Wallet.Current().PutSetting(eSettingType.AutoSortGroupContents, value ? "1" : "0");
        Wallet.Current().getPrefs().AutoSortGroupContents = value;
        AutoSortGroupContents.setChecked(value);
    }

	void AutoCardChange(Preference preference, boolean value){
        if(Wallet.Current() == null)
            return;
        Wallet.Current().PutSetting(eSettingType.AutoSortCardContents, value ? "1" : "0");
        Wallet.Current().getPrefs().AutoSortCardContents = value;
        AutoSortCardContents.setChecked(value);
    }

	void FoldersFirstChange(Preference preference, boolean value){
        if(Wallet.Current() == null)
            return;
        Wallet.Current().PutSetting(eSettingType.SortFoldersFirst, value ? "1" : "0");
        Wallet.Current().getPrefs().SortFoldersFirst = value;
        FoldersFirst.setChecked(value);
    }

	void NaturalChange(Preference preference, boolean value){
        if(Wallet.Current() == null)
            return;
        Wallet.Current().PutSetting(eSettingType.SortNatural, value ? "1" : "0");
        Wallet.Current().getPrefs().NaturalOrder = value;
        NaturalOrder.setChecked(value);
    }

}
