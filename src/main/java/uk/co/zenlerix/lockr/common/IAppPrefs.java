package uk.co.zenlerix.lockr.common;

/**
 * Each accessor name here is also the stored preference key in IAppPrefs_, so renaming one orphans
 * the value already saved under the old name.
 */
@SuppressWarnings("all")
public interface IAppPrefs {
	boolean prefScreenOffLock();
	boolean prefMonoSpace();
	boolean AutoLang();
	String ManualLanguage();
	String LastWallet();
	boolean DarkTheme();
	boolean SyncWifiOnly();
	boolean CancelTrial();

	/**
	 * Like every boolean here, these fall back to the default given in IAppPrefs_ until written;
	 * the defaults differ per key.
	 */
	boolean ShowFieldOptions();
	boolean GroupIcons();
	boolean SecureMode();
	boolean NeverSignIn();

	boolean prefAllowAnalytics();

	int GracePeriod();
	int ImageWidth();
	int BackupCount();
	int ImageHeight();

	/**
	 * These hold counts of characters per class and pair with the character-set strings below;
	 * neither side checks the count against the set.
	 */
	int PassgenLowerCase();
	int PassgenUpperCase();
	int PassgenNumbers();
	int PassgenSymbols();

	String StartupFolder();

	String PassgenLowerChars();
	String PassgenUpperChars();
	String PassgenNumberChars();
	String PassgenSymbolChars();

	/**
	 * Long values default to 0 when never written, so 0 also means unset.
	 */
	long prefLastTrialShown();
	int prefText();
	int prefGeneralNumber();
	int prefPhoneNumber();
	int prefFullDate();
	int prefMonthYear();
	int prefAlarm();
	int prefEmailAddress();
	int prefWebSite();
	int prefDivider();

	boolean AutoCollapseHeaders();
	boolean SortFoldersFirst();
	boolean PreferDeleteConfirm();
	long Exp();
	long PurchaseDate();
	long PGP();

	String LicenseOwner();
	String LicenseOwnerName();
	String Referrer();
	String ReferrerV();
	String ReferrerId();

}
