package uk.co.zenlerix.lockr.common;

/**
 * Typed access to the private preferences file "IAppPrefs". Read-side defaults live only here; the
 * editor carries none.
 */
public final class IAppPrefs_
		extends org.androidannotations.api.sharedpreferences.SharedPreferencesHelper {
	
	/**
	 * Renaming "IAppPrefs" loses every stored setting, because the new file starts empty.
	 */
	public IAppPrefs_(android.content.Context context_) {
		super(context_.getSharedPreferences("IAppPrefs", android.content.Context.MODE_PRIVATE));
	}
	
	/**
	 * Each edit() starts a fresh batch. Chained puts take effect only when apply() or commit() is
	 * called.
	 */
	public IAppPrefsEditor_ edit() {
		return new IAppPrefsEditor_(getSharedPreferences());
	}
	
	/**
	 * Several booleans default to true, among them this one, AutoLang, SyncWifiOnly, GroupIcons,
	 * SecureMode, prefAllowAnalytics and SortFoldersFirst. An absent key therefore means enabled
	 * for these.
	 */
	public org.androidannotations.api.sharedpreferences.BooleanPrefField prefScreenOffLock() {
		return booleanField("prefScreenOffLock", true);
	}
	
	public org.androidannotations.api.sharedpreferences.BooleanPrefField prefMonoSpace() {
		return booleanField("prefMonoSpace", false);
	}
	
	public org.androidannotations.api.sharedpreferences.BooleanPrefField AutoLang() {
		return booleanField("AutoLang", true);
	}
	
	/**
	 * This is used while no value is stored. It is a language_COUNTRY string, not a bare language
	 * code.
	 */
	public org.androidannotations.api.sharedpreferences.StringPrefField ManualLanguage() {
		return stringField("ManualLanguage", "en_GB");
	}
	
	public org.androidannotations.api.sharedpreferences.StringPrefField LastWallet() {
		return stringField("LastWallet", "");
	}
	
	public org.androidannotations.api.sharedpreferences.BooleanPrefField DarkTheme() {
		return booleanField("DarkTheme", false);
	}
	
	public org.androidannotations.api.sharedpreferences.BooleanPrefField SyncWifiOnly() {
		return booleanField("SyncWifiOnly", true);
	}
	
	public org.androidannotations.api.sharedpreferences.BooleanPrefField CancelTrial() {
		return booleanField("CancelTrial", false);
	}
	
	public org.androidannotations.api.sharedpreferences.BooleanPrefField ShowFieldOptions() {
		return booleanField("ShowFieldOptions", false);
	}
	
	public org.androidannotations.api.sharedpreferences.BooleanPrefField GroupIcons() {
		return booleanField("GroupIcons", true);
	}
	
	public org.androidannotations.api.sharedpreferences.BooleanPrefField SecureMode() {
		return booleanField("SecureMode", true);
	}
	
	public org.androidannotations.api.sharedpreferences.BooleanPrefField NeverSignIn() {
		return booleanField("NeverSignIn", false);
	}
	
	public org.androidannotations.api.sharedpreferences.BooleanPrefField prefAllowAnalytics() {
		return booleanField("prefAllowAnalytics", true);
	}
	
	/**
	 * The unit is not fixed here. The value is whatever callers store, and 30 applies until then.
	 */
	public org.androidannotations.api.sharedpreferences.IntPrefField GracePeriod() {
		return intField("GracePeriod", 30);
	}
	
	/**
	 * Width and height default to 640 and 480 as a pair. Callers may write either key alone, so
	 * the two can diverge.
	 */
	public org.androidannotations.api.sharedpreferences.IntPrefField ImageWidth() {
		return intField("ImageWidth", 640);
	}
	
	/**
	 * This is a plain int with no lower bound enforced; a stored 0 or negative value is returned
	 * as is.
	 */
	public org.androidannotations.api.sharedpreferences.IntPrefField BackupCount() {
		return intField("BackupCount", 5);
	}
	
	public org.androidannotations.api.sharedpreferences.IntPrefField ImageHeight() {
		return intField("ImageHeight", 480);
	}
	
	/**
	 * The default mix is 3 lower, 3 upper, 1 digit and 1 symbol, for 8 characters in all, e.g.
	 * 3+3+1+1 = 8.
	 */
	public org.androidannotations.api.sharedpreferences.IntPrefField PassgenLowerCase() {
		return intField("PassgenLowerCase", 3);
	}
	
	public org.androidannotations.api.sharedpreferences.IntPrefField PassgenUpperCase() {
		return intField("PassgenUpperCase", 3);
	}
	
	public org.androidannotations.api.sharedpreferences.IntPrefField PassgenNumbers() {
		return intField("PassgenNumbers", 1);
	}
	
	public org.androidannotations.api.sharedpreferences.IntPrefField PassgenSymbols() {
		return intField("PassgenSymbols", 1);
	}
	
	/**
	 * The folder id is kept as a string, and "0" is the value while unset, rather than an empty
	 * string.
	 */
	public org.androidannotations.api.sharedpreferences.StringPrefField StartupFolder() {
		return stringField("StartupFolder", "0");
	}
	
	/**
	 * The character sets are stored as editable strings. A stored empty string replaces the
	 * default and leaves that class with nothing to draw from.
	 */
	public org.androidannotations.api.sharedpreferences.StringPrefField PassgenLowerChars() {
		return stringField("PassgenLowerChars", "abcdefghijklmnopqrstuvwxyz");
	}
	
	public org.androidannotations.api.sharedpreferences.StringPrefField PassgenUpperChars() {
		return stringField("PassgenUpperChars", "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	}
	
	public org.androidannotations.api.sharedpreferences.StringPrefField PassgenNumberChars() {
		return stringField("PassgenNumberChars", "0123456789");
	}
	
	public org.androidannotations.api.sharedpreferences.StringPrefField PassgenSymbolChars() {
		// The symbol set is 13 characters. Characters added here go into stored values as written,
		// with no escaping.
		return stringField("PassgenSymbolChars", "!$%^&*()-+?<>");
	}
	
	/**
	 * 0 is what an unset key reads as, so it is also the "never" value for this and the other long
	 * fields below.
	 */
	public org.androidannotations.api.sharedpreferences.LongPrefField prefLastTrialShown() {
		return longField("prefLastTrialShown", 0);
	}
	
	/**
	 * The per-type values all default to 2 except prefDivider, which defaults to 0. Code reading
	 * them must handle both cases when nothing is stored.
	 */
	public org.androidannotations.api.sharedpreferences.IntPrefField prefText() {
		return intField("prefText", 2);
	}
	
	public org.androidannotations.api.sharedpreferences.IntPrefField prefGeneralNumber() {
		return intField("prefGeneralNumber", 2);
	}
	
	public org.androidannotations.api.sharedpreferences.IntPrefField prefPhoneNumber() {
		return intField("prefPhoneNumber", 2);
	}
	
	public org.androidannotations.api.sharedpreferences.IntPrefField prefFullDate() {
		return intField("prefFullDate", 2);
	}
	
	public org.androidannotations.api.sharedpreferences.IntPrefField prefMonthYear() {
		return intField("prefMonthYear", 2);
	}
	
	public org.androidannotations.api.sharedpreferences.IntPrefField prefAlarm() {
		return intField("prefAlarm", 2);
	}
	
	public org.androidannotations.api.sharedpreferences.IntPrefField prefEmailAddress() {
		return intField("prefEmailAddress", 2);
	}
	
	public org.androidannotations.api.sharedpreferences.IntPrefField prefWebSite() {
		return intField("prefWebSite", 2);
	}
	
	public org.androidannotations.api.sharedpreferences.IntPrefField prefDivider() {
		return intField("prefDivider", 0);
	}
	
	/**
	 * An unset key reads as 0, which is indistinguishable from an explicitly stored 0.
	 */
	public org.androidannotations.api.sharedpreferences.LongPrefField Exp() {
		return longField("Exp", 0);
	}
	
	public org.androidannotations.api.sharedpreferences.LongPrefField PurchaseDate() {
		return longField("PurchaseDate", 0);
	}
	
	public org.androidannotations.api.sharedpreferences.LongPrefField PGP() {
		return longField("PGP", 0);
	}
	
	/**
	 * Empty string is the unset value for these string fields; none of them is null while absent.
	 */
	public org.androidannotations.api.sharedpreferences.StringPrefField LicenseOwner() {
		return stringField("LicenseOwner", "");
	}
	
	public org.androidannotations.api.sharedpreferences.StringPrefField LicenseOwnerName() {
		return stringField("LicenseOwnerName", "");
	}
	
	public org.androidannotations.api.sharedpreferences.StringPrefField Referrer() {
		return stringField("Referrer", "");
	}
	
	public org.androidannotations.api.sharedpreferences.StringPrefField ReferrerV() {
		return stringField("ReferrerV", "");
	}
	
	public org.androidannotations.api.sharedpreferences.StringPrefField ReferrerId() {
		return stringField("ReferrerId", "");
	}
	
	public org.androidannotations.api.sharedpreferences.BooleanPrefField AutoCollapseHeaders() {
		return booleanField("AutoCollapseHeaders", false);
	}
	
	public org.androidannotations.api.sharedpreferences.BooleanPrefField SortFoldersFirst() {
		return booleanField("SortFoldersFirst", true);
	}
	
	public org.androidannotations.api.sharedpreferences.BooleanPrefField PreferDeleteConfirm() {
		return booleanField("PreferDeleteConfirm", false);
	}
	
	/**
	 * Every key string here must equal its counterpart in the reader above. A mismatch writes a
	 * value that is never read back.
	 */
	public static final class IAppPrefsEditor_
			extends org.androidannotations.api.sharedpreferences.EditorHelper<IAppPrefsEditor_> {
		
		IAppPrefsEditor_(android.content.SharedPreferences sharedPreferences_) {
			super(sharedPreferences_);
		}
		
		/**
		 * The editor has no defaults. Removing a key makes later reads fall back to the value
		 * given in the reader.
		 */
		public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<IAppPrefsEditor_> prefScreenOffLock() {
			return booleanField("prefScreenOffLock");
		}
		
		public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<IAppPrefsEditor_> prefMonoSpace() {
			return booleanField("prefMonoSpace");
		}
		
		public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<IAppPrefsEditor_> AutoLang() {
			return booleanField("AutoLang");
		}
		
		public org.androidannotations.api.sharedpreferences.StringPrefEditorField<IAppPrefsEditor_> ManualLanguage() {
			return stringField("ManualLanguage");
		}
		
		public org.androidannotations.api.sharedpreferences.StringPrefEditorField<IAppPrefsEditor_> LastWallet() {
			return stringField("LastWallet");
		}
		
		public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<IAppPrefsEditor_> DarkTheme() {
			return booleanField("DarkTheme");
		}
		
		public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<IAppPrefsEditor_> SyncWifiOnly() {
			return booleanField("SyncWifiOnly");
		}
		
		public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<IAppPrefsEditor_> CancelTrial() {
			return booleanField("CancelTrial");
		}
		
		public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<IAppPrefsEditor_> ShowFieldOptions() {
			return booleanField("ShowFieldOptions");
		}
		
		public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<IAppPrefsEditor_> GroupIcons() {
			return booleanField("GroupIcons");
		}
		
		public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<IAppPrefsEditor_> SecureMode() {
			return booleanField("SecureMode");
		}
		
		public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<IAppPrefsEditor_> NeverSignIn() {
			return booleanField("NeverSignIn");
		}
		
		public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<IAppPrefsEditor_> prefAllowAnalytics() {
			return booleanField("prefAllowAnalytics");
		}
		
		public org.androidannotations.api.sharedpreferences.IntPrefEditorField<IAppPrefsEditor_> GracePeriod() {
			return intField("GracePeriod");
		}
		
		public org.androidannotations.api.sharedpreferences.IntPrefEditorField<IAppPrefsEditor_> ImageWidth() {
			return intField("ImageWidth");
		}
		
		public org.androidannotations.api.sharedpreferences.IntPrefEditorField<IAppPrefsEditor_> BackupCount() {
			return intField("BackupCount");
		}
		
		public org.androidannotations.api.sharedpreferences.IntPrefEditorField<IAppPrefsEditor_> ImageHeight() {
			return intField("ImageHeight");
		}
		
		public org.androidannotations.api.sharedpreferences.IntPrefEditorField<IAppPrefsEditor_> PassgenLowerCase() {
			return intField("PassgenLowerCase");
		}
		
		public org.androidannotations.api.sharedpreferences.IntPrefEditorField<IAppPrefsEditor_> PassgenUpperCase() {
			return intField("PassgenUpperCase");
		}
		
		public org.androidannotations.api.sharedpreferences.IntPrefEditorField<IAppPrefsEditor_> PassgenNumbers() {
			return intField("PassgenNumbers");
		}
		
		public org.androidannotations.api.sharedpreferences.IntPrefEditorField<IAppPrefsEditor_> PassgenSymbols() {
			return intField("PassgenSymbols");
		}
		
		public org.androidannotations.api.sharedpreferences.StringPrefEditorField<IAppPrefsEditor_> StartupFolder() {
			return stringField("StartupFolder");
		}
		
		public org.androidannotations.api.sharedpreferences.StringPrefEditorField<IAppPrefsEditor_> PassgenLowerChars() {
			return stringField("PassgenLowerChars");
		}
		
		public org.androidannotations.api.sharedpreferences.StringPrefEditorField<IAppPrefsEditor_> PassgenUpperChars() {
			return stringField("PassgenUpperChars");
		}
		
		public org.androidannotations.api.sharedpreferences.StringPrefEditorField<IAppPrefsEditor_> PassgenNumberChars() {
			return stringField("PassgenNumberChars");
		}
		
		public org.androidannotations.api.sharedpreferences.StringPrefEditorField<IAppPrefsEditor_> PassgenSymbolChars() {
			return stringField("PassgenSymbolChars");
		}
		
		public org.androidannotations.api.sharedpreferences.LongPrefEditorField<IAppPrefsEditor_> prefLastTrialShown() {
			return longField("prefLastTrialShown");
		}
		
		public org.androidannotations.api.sharedpreferences.IntPrefEditorField<IAppPrefsEditor_> prefText() {
			return intField("prefText");
		}
		
		public org.androidannotations.api.sharedpreferences.IntPrefEditorField<IAppPrefsEditor_> prefGeneralNumber() {
			return intField("prefGeneralNumber");
		}
		
		public org.androidannotations.api.sharedpreferences.IntPrefEditorField<IAppPrefsEditor_> prefPhoneNumber() {
			return intField("prefPhoneNumber");
		}
		
		public org.androidannotations.api.sharedpreferences.IntPrefEditorField<IAppPrefsEditor_> prefFullDate() {
			return intField("prefFullDate");
		}
		
		public org.androidannotations.api.sharedpreferences.IntPrefEditorField<IAppPrefsEditor_> prefMonthYear() {
			return intField("prefMonthYear");
		}
		
		public org.androidannotations.api.sharedpreferences.IntPrefEditorField<IAppPrefsEditor_> prefAlarm() {
			return intField("prefAlarm");
		}
		
		public org.androidannotations.api.sharedpreferences.IntPrefEditorField<IAppPrefsEditor_> prefEmailAddress() {
			return intField("prefEmailAddress");
		}
		
		public org.androidannotations.api.sharedpreferences.IntPrefEditorField<IAppPrefsEditor_> prefWebSite() {
			return intField("prefWebSite");
		}
		
		public org.androidannotations.api.sharedpreferences.IntPrefEditorField<IAppPrefsEditor_> prefDivider() {
			return intField("prefDivider");
		}
		
		public org.androidannotations.api.sharedpreferences.LongPrefEditorField<IAppPrefsEditor_> Exp() {
			return longField("Exp");
		}
		
		public org.androidannotations.api.sharedpreferences.LongPrefEditorField<IAppPrefsEditor_> PurchaseDate() {
			return longField("PurchaseDate");
		}
		
		public org.androidannotations.api.sharedpreferences.LongPrefEditorField<IAppPrefsEditor_> PGP() {
			return longField("PGP");
		}
		
		public org.androidannotations.api.sharedpreferences.StringPrefEditorField<IAppPrefsEditor_> LicenseOwner() {
			return stringField("LicenseOwner");
		}
		
		public org.androidannotations.api.sharedpreferences.StringPrefEditorField<IAppPrefsEditor_> LicenseOwnerName() {
			return stringField("LicenseOwnerName");
		}
		
		public org.androidannotations.api.sharedpreferences.StringPrefEditorField<IAppPrefsEditor_> Referrer() {
			return stringField("Referrer");
		}
		
		public org.androidannotations.api.sharedpreferences.StringPrefEditorField<IAppPrefsEditor_> ReferrerV() {
			return stringField("ReferrerV");
		}
		
		public org.androidannotations.api.sharedpreferences.StringPrefEditorField<IAppPrefsEditor_> ReferrerId() {
			return stringField("ReferrerId");
		}
		
		public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<IAppPrefsEditor_> AutoCollapseHeaders() {
			return booleanField("AutoCollapseHeaders");
		}
		
		public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<IAppPrefsEditor_> SortFoldersFirst() {
			return booleanField("SortFoldersFirst");
		}
		
		public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<IAppPrefsEditor_> PreferDeleteConfirm() {
			return booleanField("PreferDeleteConfirm");
		}
		
	}
	
}
