package uk.co.zenlerix.lockr.common;

/**
 * These keys live in a separate preferences file from IAppPrefs, so clearing or replacing one file
 * leaves the other untouched.
 */
@SuppressWarnings("all")
public interface IAppPrefsDevice {

	boolean SyncAccountCreated();

	boolean WindowsPressed();

	boolean WindowsIntroShown();

	boolean Registered();

	long LastUpdateCheck();

	boolean FirstRunDialogShown();

	/**
	 * Reads as 4 until written, not 0.
	 */
	int RegisterIndex();

	String LastVersionUsed();

	String TopmostFolder();

	String LastCardViewed();
}
