package uk.co.zenlerix.lockr.common.data;

import android.database.Cursor;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.app.folders.IceUser;
import uk.co.zenlerix.lockr.common.Encryption;
import uk.co.zenlerix.lockr.common.Log;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;
import uk.co.zenlerix.lockr.common.enums.eSettingType;
import uk.co.zenlerix.lockr.comms.sync.SyncAdapter;
import uk.co.zenlerix.lockr.comms.sync.SyncUtils;

/**
 * An open wallet is cached in _openWallets by name. Close() removes it, and Current() looks up the
 * last used name there, so it returns null unless that wallet is open.
 */
public class Wallet {
	private static final String TAG = "Wallet";

	private static HashMap<String, Wallet> _openWallets = new HashMap<String, Wallet>();
	private String _walletName;
	private boolean _iceLoggedIn = false;
	private WalletDataHelper _data;
	private Encryption _enc;
	private Prefs prefs;

	public Prefs getPrefs() {
		if (prefs == null)
			prefs = new Prefs(this);
		return prefs;
	}

	public static void Initialise() {
		_openWallets.clear();
	}

	private Wallet(String name) {
		_walletName = name;
		_enc = new Encryption();
	}

	public static Wallet getWallet(String name) {
		return _openWallets.get(name);
	}

  public static Wallet Current() {
    return getWallet(ZenlerixApp.prefs.LastWallet().get());
  }

	public static void putWallet(Wallet w) {
		_openWallets.put(w.getName(), w);
	}

	public WalletDataHelper getData() {
		return _data;
	}

	public Encryption getEnc() {
		return _enc;
	}

	public String getName() {
		return _walletName;
	}

	public static List<String> getAllWalletNames() {
		// getDatabasePath is given a placeholder name only to find the app's database directory.
		// Only the parent directory is used.
		File database = ZenlerixApp.getInstance().getDatabasePath("s");
		database = new File(database.getParent());
		String[] files = database.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.toLowerCase().endsWith(".lockr");
			}
		});
		ArrayList<String> ret = new ArrayList<String>();
		if (files != null) {
			Arrays.sort(files);
			for (String file : files)
				ret.add(getWalletNameWithoutExtension(file));
		}

		return ret;
	}

	public static boolean Exists(String name) {
		name = getWalletNameWithExtension(name);
		File database = ZenlerixApp.getInstance().getDatabasePath("s");
		database = database.getParentFile();
		String[] files = database.list();
		// list() returns null if the directory is missing: then no wallet exists.
		if (files == null)
			return false;
		for (String s : files) {
			if (s.equalsIgnoreCase(name))
				return true;
		}
		return false;
	}

	public static String getWalletNameWithoutExtension(String name) {
		if (name.toLowerCase().endsWith(".lockr"))
			name = name.substring(0, name.length() - 6);
		return name;
	}

	public static String getWalletNameWithExtension(String name) {
		if (!name.toLowerCase().endsWith(".lockr"))
			name += ".lockr";
		return name;
	}

	public static Wallet OpenWallet(String name, String pwd, boolean enforce) {
		// The sanity check always runs. A non-empty message only stops the open when enforce is
		// true.
		WalletDataHelper.SanityResult sr = WalletDataHelper.SanityCheck(getWalletNameWithExtension(name));
		if (!sr.getMessage().isEmpty() && enforce) {
			sr.toastIfMessage();
			return null;
		}

		Wallet wallet = new Wallet(name);
		if (pwd != null)
			wallet._enc.setPassword(pwd);

		wallet._data = new WalletDataHelper(name);
		// The wallet is cached only if the database opened. Otherwise the caller gets null.
		if ((wallet._data.getDatabase()) == null)
			return null;
		
		wallet.PutSetting(eSettingType.AppVersionLastUsed, String.valueOf(97));

		putWallet(wallet);

		return wallet;
	}

	public static Wallet Create(String name, ePasswordType type, boolean forceNew, String pwd, String passwordReminder) {
		Wallet wallet = new Wallet(name);
		// The wallet is cached and made the last used one before its database exists.
		putWallet(wallet);
		ZenlerixApp.prefs.LastWallet().put(name);
		wallet._enc.setPassword(pwd);
		wallet._data = new WalletDataHelper(name);
		wallet._data.InitialiseDatabase(wallet, forceNew, type, passwordReminder);

		return wallet;
	}

	public static Wallet CreateKPS(String name, ePasswordType type, String password) {
		Wallet wallet = new Wallet(name);
		// No Encryption object is set here, so any encrypted setting on this wallet would throw.
		wallet._enc = null;
		wallet._data = new WalletDataHelper(name);
		wallet._data.InitialiseDatabase(wallet, false, type, password);

		return wallet;
	}

	public void PutSettingRaw(eSettingType type, String val) {
		// The count defaults to "1", so a failed lookup is treated as already stored. If the same
		// Uid already holds this exact value, nothing is written and Modified is left unchanged.
		int exists = Integer.parseInt(_data.getScalarResult("SELECT COUNT(*) FROM Settings WHERE Uid=? AND Value=?",
				new String[] { type.getID(), val }, "1"));
		if (exists == 1)
			return;

		Log.v(TAG, "Setting" + type.toString());

		Object[] _settingCols = new Object[] {
				type.getID(),
				val,
				((type.getEncrypted()) ? 100 : 0),
				Calendar.getInstance().getTimeInMillis() };

		_data.RunSql("INSERT OR REPLACE INTO Settings (Uid,Value,Enc,Modified) VALUES (?,?,?,?)", _settingCols);
	}

	public void PutSetting(eSettingType type, String val) {
		// The value is encrypted before the equality check, so the check only skips the write when
		// the encryption gives the same output for the same input.
		if (type.getEncrypted())
			val = _enc.encrypt(val);
		else
			val = Encryption.getSystem().encrypt(val);

		int exists = Integer.parseInt(_data.getScalarResult("SELECT COUNT(*) FROM Settings WHERE Uid=? AND Value=?",
				new String[] { type.getID(), val }, "1"));
		if (exists == 1)
			return;

		Log.v(TAG, "Setting " + type.toString());

		Object[] _settingCols = new Object[] {
				type.getID(),
				val,
				((type.getEncrypted()) ? 100 : 0),
				Calendar.getInstance().getTimeInMillis() };

		_data.RunSql("INSERT OR REPLACE INTO Settings (Uid,Value,Enc,Modified) VALUES (?,?,?,?)", _settingCols);

	}

	public int GetSettingInt(eSettingType type) {
		// Throws if the type's default string is not numeric.
		String ret = GetSetting(type, String.valueOf(type.getDefaultAsInt()));
		if (ret == null)
			ret = String.valueOf(type.getDefaultAsInt());
		return Integer.parseInt(ret);
	}

	public long GetSettingLong(eSettingType type, long def) {
		try {
			return Long.parseLong(GetSetting(type, String.valueOf(def)));
		} catch (Exception e) {
			return def;
		}
	}

	public int GetSettingAsInt(eSettingType type, int def) {
		try {
			return Integer.parseInt(GetSetting(type, String.valueOf(def)));
		} catch (Exception e) {
			return def;
		}
	}

	public String GetSetting(eSettingType type, String def) {
		String fallback = def;
		// The fallback is encrypted too, so that a missing row can go through the same decrypt as
		// a stored one.
		if (type.getEncrypted())
			fallback = _enc.encrypt(def);
		else
			fallback = Encryption.getSystem().encrypt(def);
		String ret = _data.getScalarResult("SELECT Value FROM Settings WHERE Uid=?", new String[] { type.getID() },
				fallback);

		// Encrypted types always decrypt, including a null value. For other types, null returns
		// the encrypted fallback rather than def.
		return (type.getEncrypted()) ? _enc.decrypt(ret) : (ret != null) ? Encryption.getSystem().decrypt(ret)
				: fallback;
	}

	public void Close() {
		if (_data != null)
			_data.Close();
		_data = null;
		_enc = null;
		_openWallets.remove(_walletName);
	}

	public void EmptyTrash() {
		// All deletions and the LastChange stamp are committed together. The upload sync is only
		// triggered after the commit.
		_data.StartTransaction();

		Cursor c = _data.getCursor("SELECT Uid FROM Items WHERE Trashed<>0", null);
		while (c.moveToNext()) {
			RemoveContents(c.getString(0));
		}
		c.close();

		_data.RunSql("DELETE FROM Items WHERE Trashed<>0");
		_data.RunSql("DELETE FROM Icons WHERE Trashed<>0");
		_data.RunSql("DELETE FROM Ice WHERE Trashed<>0");

		PutSetting(eSettingType.LastChange, String.valueOf(Calendar.getInstance().getTimeInMillis()));

		_data.EndTransaction(true);
		
		SyncUtils.TriggerRefresh(getName(), SyncAdapter.eSyncMode.Upload);
	}

	/**
	 * Deletes the row, then recurses into the rows whose ParentId is uid. These children are
	 * removed whether or not they are themselves trashed.
	 */
	private void RemoveContents(String uid) {
		_data.RunSql("DELETE FROM Items WHERE Uid=?", new String[] { uid });

		Cursor c = _data.getCursor("SELECT Uid FROM Items WHERE ParentId=?", new String[] { uid });
		while (c.moveToNext()) {
			RemoveContents(c.getString(0));
		}
		c.close();
	}

	public void setIceLoggedIn(boolean b) {
		_iceLoggedIn = b;
	}

	public boolean getIceLoggedIn() {
		return _iceLoggedIn;
	}
	
	public static class Prefs {
		public boolean SortFoldersFirst = false;
		public boolean NaturalOrder = false;
		public boolean AutoSortGroupContents = false;
		public boolean AutoSortCardContents = false;
		
		public Prefs(Wallet wallet) {
			Refresh(wallet);
		}
		
		/**
		 * Each setting is treated as true only when its decrypted value is exactly "1". An
		 * exception leaves the remaining fields at their previous values.
		 */
		public void Refresh(Wallet wallet) {
			try {
				AutoSortGroupContents = wallet.GetSetting(eSettingType.AutoSortGroupContents, "0").equals("1");
				AutoSortCardContents = wallet.GetSetting(eSettingType.AutoSortCardContents, "0").equals("1");
				SortFoldersFirst = wallet.GetSetting(eSettingType.SortFoldersFirst, "0").equals("1");
				NaturalOrder = wallet.GetSetting(eSettingType.SortNatural, "0").equals("1");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static LoginResult AttemptLogin(String wallet, String pwd, IceUser iUser) {
		Log.i(TAG, "Attempt Login for " + wallet);
		LoginResult ret = new LoginResult();

		Wallet dset = Wallet.OpenWallet(wallet, pwd, true);
		if (dset == null) {
			Log.i(TAG, "Failed Login for " + wallet);
			return ret;
		} else {
			String realPwd = dset.GetSetting(eSettingType.Password, "");
			String pwdReminder = (iUser == null) ? dset.GetSetting(eSettingType.PasswordReminder, "") : iUser
					.getReminder();
			// On a wrong password the attempt counter is raised first. Once it reaches max, the
			// lock is set for penalty seconds from now. For example, with the defaults, the 3rd
			// failure locks for 30 seconds.
			if (realPwd == null || !realPwd.equals(pwd)) {
				Log.i(TAG, "Wrong Password for " + wallet);
				int penalty = dset.GetSettingAsInt(eSettingType.IncorrectPasswordDelay, 30);
				int tried = dset.GetSettingAsInt(eSettingType.PasswordAttempts, 0) + 1;
				int max = dset.GetSettingAsInt(eSettingType.MaxPasswordAttempts, 3);

				dset.PutSetting(eSettingType.PasswordAttempts, String.valueOf(tried));
				if (tried >= max) {
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.SECOND, penalty);

					dset.PutSetting(eSettingType.LockedUntil, String.valueOf(cal.getTimeInMillis()));
				}
				// On failure the wallet is closed and wallet is left null, so only the reminder is
				// returned.
				dset.Close();

				ret.PasswordReminder = pwdReminder;
			} else {
				Log.i(TAG, "Logged into " + wallet);

				ret.wallet = dset;

				// A successful login resets the failed-attempt counter to 0.
				dset.PutSetting(eSettingType.PasswordAttempts, String.valueOf(0));
			}
		}
		return ret;
	}

	public static class LoginResult {
		public Wallet wallet = null;
		public String PasswordReminder = "";

		LoginResult() {
		}
	}
}
