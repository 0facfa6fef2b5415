package uk.co.zenlerix.lockr.common.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.common.Log;

/**
 * Holds one open handle to the sync management database. getHelper() shares a single instance, and
 * Close() clears it so the next getHelper() reopens the file.
 */
public class SyncProviderDataHelper {
	private String DatabaseName = "management.syncdb";
	private static final int DATABASE_VERSION = 2;
	private SQLiteDatabase db = null;

	private static SyncProviderDataHelper Current;

	public SyncProviderDataHelper() {
		SQLiteOpenHelper openHelper = new SyncOpenHelper(ZenlerixApp.getInstance(), DatabaseName);

		// If opening fails, db stays null and the constructor returns early. Every call on this
		// helper that uses db will then throw; getHelper() makes a new one next time.
		try {
			db = openHelper.getWritableDatabase();
		} catch (Exception e) {
			ZenlerixApp.getInstance().Toast("Unable to open management database. It may be corrupt.\n\n" + e.getMessage());
			return;
		}

		// The journal mode is set to DELETE, so no WAL side files are kept next to the database.
		// The pragma runs when the cursor is first moved; only that side effect is wanted.
		Cursor c = db.rawQuery("PRAGMA journal_mode=DELETE;", null);
		if (c != null && !c.isClosed()) {
			c.moveToFirst();
			c.close();
		}
	}

	public static SyncProviderDataHelper getHelper() {
		// A helper whose database did not open is not kept: the next call tries to open it again.
		if (Current == null || Current.db == null) {
			Current = new SyncProviderDataHelper();
		}
		return Current;
	}

	/**
	 * The early return is keyed on the static Current, not on this instance. If close() throws,
	 * Current is left set, and getHelper() keeps returning this instance with its db already
	 * closed.
	 */
	public void Close() {
		if (Current == null)
			return;

		try {
			db.close();
			db = null;
			Current = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SQLiteDatabase getDatabase() {
		return db;
	}

	public void StartTransaction() {
		db.beginTransaction();
	}

	public void EndTransaction(boolean success) {
		if (success)
			db.setTransactionSuccessful();
		db.endTransaction();
	}

	public void CompactDatabase() {
		try {
			db.execSQL("VACUUM");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean Delete() {
		Close();

		// Close() runs first so the file is not deleted while this helper still holds it open.
		return ZenlerixApp.getInstance().getDatabasePath(DatabaseName).delete();
	}

	public void RunSql(String query, Object[] params) {
		db.execSQL(query, params);
	}

	/**
	 * The two lists are paired by index, so params must have at least as many entries as query.
	 * All statements are committed together in one transaction, or none if one throws.
	 */
	public void RunSql(List<String> query, List<Object[]> params) {
		db.beginTransaction();
		try {
			for (int i = 0; i < query.size(); i++)
				db.execSQL(query.get(i), params.get(i));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public Cursor getCursor(String query, String[] params) {
		return db.rawQuery(query, params);
	}

	/**
	 * Returns column 0 of the first row. If there are no rows, fallback is returned. A NULL value
	 * in that column comes back as null, not as fallback.
	 */
	public String getScalarResult(SQLiteDatabase db, String query,
			String[] params, String fallback) {
		Cursor c = db.rawQuery(query, params);
		String ret = fallback;

		try {
			if (c.moveToFirst())
				ret = c.getString(0);
		} finally {
			if (!c.isClosed())
				c.close();
		}
		return ret;
	}

	public String getScalarResult(String query, String[] params, String fallback) {
		return getScalarResult(db, query, params, fallback);
	}

	public enum eSettingType {
		// Generic wallet stuff
		FingerPrint("fp", "");

		private String _id;
		private String _default;

		eSettingType(String id, String def) {
			_id = id;
			_default = def;
		}

		public String getID() {
			return _id;
		}

		public String getDefault() {
			return _default;
		}

		public int getDefaultAsInt() {
			return Integer.parseInt(_default);
		}

		public static eSettingType fromID(String id) {
			for (eSettingType t : eSettingType.values()) {
				if (t.getID().equals(id)) {
					return t;
				}
			}
			return null;
		}
	}

	public void PutSetting(eSettingType id, String alias, String val) {
		RunSql("INSERT OR REPLACE INTO Settings (Uid,Alias,Value,Modified) VALUES (?,?,?,?)", new Object[] {
				id.getID(), alias, val, Calendar.getInstance().getTimeInMillis() });
	}

	public String GetSetting(eSettingType id, String alias, String def) {
		return getScalarResult("SELECT Value FROM Settings WHERE Uid=? AND Alias=?", new String[] {
				id.getID(), alias }, def);
	}

	public void DeleteSetting(eSettingType id, String alias) {
		RunSql("DELETE FROM Settings WHERE Uid=? AND Alias=?", new String[] {
				id.getID(), alias });
	}

	public void DeleteSettings(eSettingType id) {
		RunSql("DELETE FROM Settings WHERE Uid=?", new String[] {
				id.getID() });
	}

	/**
	 * Removes both the settings and the Providers rows for a wallet, matched by its alias.
	 */
	public void DeleteSettings(String alias) {
		RunSql("DELETE FROM Settings WHERE Alias=?", new String[] {
				alias });
		RunSql("DELETE FROM Providers WHERE WalletName=?", new String[] {
				alias });
	}

	public static class SyncOpenHelper extends SQLiteOpenHelper {
		private static final String TAG = "SyncOpenHelper";

		public SyncOpenHelper(final Context context, final String DatabaseName) {
			super(context,
					DatabaseName,
					null,
					DATABASE_VERSION,
					new DatabaseErrorHandler() {
						@Override
						public void onCorruption(SQLiteDatabase dbObj) {
							ZenlerixApp.getInstance().Toast("Management Database is corrupt");
							File f = context.getDatabasePath(DatabaseName);
							f.delete();
						}
					});
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The schema already includes SyncLog, so a fresh install needs no upgrade step.
			db.execSQL("CREATE TABLE IF NOT EXISTS Providers (Uid TEXT PRIMARY KEY, Type NUMERIC, Token TEXT, AccountName TEXT, AccountEmail TEXT, WalletName TEXT, Enabled NUMERIC, Status NUMERIC, SyncDate NUMERIC, DriveFileID TEXT, LastModified TEXT, LastError TEXT, SyncLog TEXT DEFAULT '')");
			db.execSQL("CREATE TABLE IF NOT EXISTS Settings (Uid TEXT NOT NULL, Alias TEXT NOT NULL, Value TEXT NOT NULL, Modified NUMERIC NOT NULL Default 0, PRIMARY KEY (Uid,Alias))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Each step is guarded by oldVersion, so a database that is several versions old runs
			// every step it missed, in order.
			if (oldVersion < 2) {
				db.execSQL("ALTER TABLE Providers ADD SyncLog TEXT DEFAULT ''");
			}
			// With DATABASE_VERSION at 2, this branch is reached on any upgrade from version 1.
			if (oldVersion < 3) {
				Log.d(TAG, "Changes go here for V3");
			}
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			super.onDowngrade(db, oldVersion, newVersion);
		}
	}
}
