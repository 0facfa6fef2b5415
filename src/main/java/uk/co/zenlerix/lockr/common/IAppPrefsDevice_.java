package uk.co.zenlerix.lockr.common;

/**
 * Typed access to the private preferences file "IAppPrefsDevice". Each accessor pairs a key with
 * the default returned while the key is absent.
 */
public final class IAppPrefsDevice_
		extends org.androidannotations.api.sharedpreferences.SharedPreferencesHelper {
	
	/**
	 * The file name is part of the stored state: changing it starts from an empty file and every
	 * value reverts to its default.
	 */
	public IAppPrefsDevice_(android.content.Context context_) {
		super(context_.getSharedPreferences("IAppPrefsDevice", android.content.Context.MODE_PRIVATE));
	}
	
	/**
	 * A new editor is returned on each call. Queued puts persist only once apply() or commit()
	 * runs on it.
	 */
	public IAppPrefsDeviceEditor_ edit() {
		return new IAppPrefsDeviceEditor_(getSharedPreferences());
	}
	
	public org.androidannotations.api.sharedpreferences.BooleanPrefField SyncAccountCreated() {
		return booleanField("SyncAccountCreated", false);
	}
	
	public org.androidannotations.api.sharedpreferences.BooleanPrefField WindowsPressed() {
		return booleanField("WindowsPressed", false);
	}
	
	public org.androidannotations.api.sharedpreferences.BooleanPrefField WindowsIntroShown() {
		return booleanField("WindowsIntroShown", false);
	}
	
	public org.androidannotations.api.sharedpreferences.BooleanPrefField Registered() {
		return booleanField("Registered", false);
	}
	
	/**
	 * 0 doubles as "never checked", since that is what an absent key reads as.
	 */
	public org.androidannotations.api.sharedpreferences.LongPrefField LastUpdateCheck() {
		return longField("LastUpdateCheck", 0);
	}
	
	public org.androidannotations.api.sharedpreferences.BooleanPrefField FirstRunDialogShown() {
		return booleanField("FirstRunDialogShown", false);
	}
	
	/**
	 * An absent key reads as 4, so code that tests for 0 never sees the unset case.
	 */
	public org.androidannotations.api.sharedpreferences.IntPrefField RegisterIndex() {
		return intField("RegisterIndex", 4);
	}
	
	/**
	 * "None" marks a value that was never stored. A real stored value equal to "None" cannot be
	 * told apart from it.
	 */
	public org.androidannotations.api.sharedpreferences.StringPrefField LastVersionUsed() {
		return stringField("LastVersionUsed", "None");
	}
	
	/**
	 * Empty string is the unset value for both folder and card keys.
	 */
	public org.androidannotations.api.sharedpreferences.StringPrefField TopmostFolder() {
		return stringField("TopmostFolder", "");
	}
	
	public org.androidannotations.api.sharedpreferences.StringPrefField LastCardViewed() {
		return stringField("LastCardViewed", "");
	}
	
	/**
	 * Writes to the same file as the outer class. Each key string must match the reader's key
	 * exactly, or the write lands under a key nobody reads.
	 */
	public static final class IAppPrefsDeviceEditor_
			extends org.androidannotations.api.sharedpreferences.EditorHelper<IAppPrefsDeviceEditor_> {
		
		IAppPrefsDeviceEditor_(android.content.SharedPreferences sharedPreferences_) {
			super(sharedPreferences_);
		}
		
		public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<IAppPrefsDeviceEditor_> SyncAccountCreated() {
			return booleanField("SyncAccountCreated");
		}
		
		public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<IAppPrefsDeviceEditor_> WindowsPressed() {
			return booleanField("WindowsPressed");
		}
		
		public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<IAppPrefsDeviceEditor_> WindowsIntroShown() {
			return booleanField("WindowsIntroShown");
		}
		
		public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<IAppPrefsDeviceEditor_> Registered() {
			return booleanField("Registered");
		}
		
		public org.androidannotations.api.sharedpreferences.LongPrefEditorField<IAppPrefsDeviceEditor_> LastUpdateCheck() {
			return longField("LastUpdateCheck");
		}
		
		public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<IAppPrefsDeviceEditor_> FirstRunDialogShown() {
			return booleanField("FirstRunDialogShown");
		}
		
		/**
		 * A written value replaces the default of 4. Removing the key brings the 4 back on the
		 * next read.
		 */
		public org.androidannotations.api.sharedpreferences.IntPrefEditorField<IAppPrefsDeviceEditor_> RegisterIndex() {
			return intField("RegisterIndex");
		}
		
		public org.androidannotations.api.sharedpreferences.StringPrefEditorField<IAppPrefsDeviceEditor_> LastVersionUsed() {
			return stringField("LastVersionUsed");
		}
		
		public org.androidannotations.api.sharedpreferences.StringPrefEditorField<IAppPrefsDeviceEditor_> TopmostFolder() {
			return stringField("TopmostFolder");
		}
		
		public org.androidannotations.api.sharedpreferences.StringPrefEditorField<IAppPrefsDeviceEditor_> LastCardViewed() {
			return stringField("LastCardViewed");
		}
		
	}
	
}
