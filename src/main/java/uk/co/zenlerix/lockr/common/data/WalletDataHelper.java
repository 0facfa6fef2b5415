package uk.co.zenlerix.lockr.common.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;


import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.Log;
import uk.co.zenlerix.lockr.common.UidHelper;
import uk.co.zenlerix.lockr.common.enums.eFieldType;
import uk.co.zenlerix.lockr.common.enums.eIcon;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;
import uk.co.zenlerix.lockr.common.enums.eSettingType;

/**
 * DATABASE_VERSION must be raised whenever onUpgrade gains a new step. Files with a higher version
 * are rejected by SanityCheck.
 */
public class WalletDataHelper {
    private static final int DATABASE_VERSION = 5;

    private SQLiteDatabase db = null;
    private String databaseName = null;

    public WalletDataHelper(String filename) {
        // We always want them to be .lockr files that we open.
        final String filenameWithExt = Wallet.getWalletNameWithExtension(filename);
        databaseName = filenameWithExt;

        // The helper always opens the file with getWritableDatabase. That call runs onCreate for a
        // new file, or onUpgrade when the stored version is below DATABASE_VERSION.
        WalletOpenHelper openHelper = new WalletOpenHelper(ZenlerixApp.getInstance(), filenameWithExt);
        try {
            db = openHelper.getWritableDatabase();
        }
        catch (Exception ex) {
            ZenlerixApp.getInstance().Toast(String.format(ZenlerixApp.getInstance().getString(R.string.DatabaseOpenFailed), ex.getMessage()));
            return;
        }

        // The pragma runs when the cursor is first moved.
        Cursor c = db.rawQuery("PRAGMA journal_mode=TRUNCATE;", null);
        if (c != null && ! c.isClosed()) {
            c.moveToFirst();
            c.close();
        }
    }

    public WalletDataHelper(String filename, String extension) {
        final String filenameWithExt = Wallet.getWalletNameWithoutExtension(filename) + "." + extension;
        this.databaseName = filenameWithExt;

        WalletOpenHelper openHelper = new WalletOpenHelper(ZenlerixApp.getInstance(), filenameWithExt);
        try {
            db = openHelper.getWritableDatabase();
        }
        catch (Exception ex) {
            ZenlerixApp.getInstance().Toast("Unable to open database. It may be corrupt. \\n\\nIf this message continues, you should clear your app data and restore from a working backup.\n\n" + ex.getMessage());
            return;
        }

        // Files opened with an explicit extension use DELETE mode, which removes the journal after
        // each transaction. The wallet constructor uses TRUNCATE instead.
        Cursor c = db.rawQuery("PRAGMA journal_mode=DELETE;", null);
        if (c != null && ! c.isClosed()) {
            c.moveToFirst();
            c.close();
        }
    }

    /*
     * Check a database to make sure that it's not corrupt or newer versions so we can't open it.
     */
    public static class SanityResult {
        private boolean _databaseExists = false;
        private boolean _versionCheckPassed = false;
        private boolean _couldOpen = false;
        private String _message = "";

        public boolean isDatabaseExists() {
            return _databaseExists;
        }

        public boolean isVersionCheckPassed() {
            return _versionCheckPassed;
        }

        public boolean isCouldOpen() {
            return _couldOpen;
        }

        public String getMessage() {
            return _message;
        }

        /**
         * Returns true only when a message was set. An empty message means no toast is shown.
         */
        public boolean toastIfMessage() {
            if (! _message.isEmpty()) {
                ZenlerixApp.getInstance().Toast(_message);
                return true;
            }
            return false;
        }
    }

    /**
     * Opens the file read-write directly, without WalletOpenHelper, so no create or upgrade step
     * runs. The file is always closed again before returning.
     */
    public static SanityResult SanityCheck(String wallet) {
        SanityResult r = new SanityResult();
        SQLiteDatabase sqldb = null;

        try {
            final File f = ZenlerixApp.getInstance().getDatabasePath(wallet);
            r._databaseExists = f.exists();
            if (!r._databaseExists) {
                r._message = f.getName() + " Does not exist";
                return r;
            }

            // Set before the open: a failed open (the catch below) or a corruption report during
            // it (onCorruption) clears it again.
            r._couldOpen = true;
            sqldb = SQLiteDatabase.openDatabase(
                    f.getPath(),
                    null,
                    SQLiteDatabase.OPEN_READWRITE,
                    new DatabaseErrorHandler() {
                        @Override
                        public void onCorruption(SQLiteDatabase dbObj) {
                            // This handler may run in the middle of the open call. In that case
                            // its message can be overwritten by a later step or by the catch
                            // block.
                            r._message = f.getName() + " Possible corruption";
                            r._couldOpen = false;
                        }
                    });

            // A version above DATABASE_VERSION means the file was written by a newer schema.
            // Opening it through WalletOpenHelper would then call onDowngrade, so the file is
            // turned away here instead.
            r._versionCheckPassed = sqldb.getVersion() <= DATABASE_VERSION;
            if (!r._versionCheckPassed) {
                r._message = ZenlerixApp.getInstance().getString(R.string.DatabaseIsNewer);
                return r;
            }

            // This query expects two rows, one per uid. The count would stay at 2 only while Uid
            // remains the primary key of Settings, which stops either uid from being stored twice.
            Cursor c = sqldb.rawQuery("SELECT count(*) as result from settings where uid='pw' or uid='pt';", null);
            try {
                if (c.moveToFirst()) {
                    // Both the password and password type settings must be present.
                    if (c.getInt(0) != 2) {
                        r._message = "Database missing vital data";
                    }
                }
            }
            finally {
                // If rawQuery throws, c is never assigned and this finally block is never reached.
                // The outer catch deals with that error, and the database is still closed by the
                // outer finally.
                if (!c.isClosed()) {
                    c.close();
                }
            }
        }
        catch (Exception ex) {
            r._couldOpen = false;
            r._message = "Sanity Error: " + ex.getMessage();
        }
        finally {
            if (sqldb != null && sqldb.isOpen()) {
                sqldb.close();
            }
        }
        return r;
    }

    /*
     * Return the database file for a wallet with the given extension.
     */
    public static File getDatabaseName(String filename, String extension) {
        final String filenameWithExt = Wallet.getWalletNameWithoutExtension(filename) + "." + extension;
        return ZenlerixApp.getInstance().getDatabasePath(filenameWithExt);
    }

    /*
     * Define the database structure and perform upgrades if needed.
     */
    public static class WalletOpenHelper extends SQLiteOpenHelper {
        private String databaseName;

        public WalletOpenHelper(Context context, String databaseName) {
            super(context, databaseName, null, DATABASE_VERSION, new DatabaseErrorHandler() {
                @Override
                public void onCorruption(SQLiteDatabase dbObj) {
                    ZenlerixApp.getInstance().Toast(String.format(ZenlerixApp.getInstance().getString(R.string.CorruptDatabase), databaseName));
                }
            });
            this.databaseName = databaseName;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Items is a storage for all of the groups, folders, cards, fields etc.
            // Trashed is a date the item was added to the recycle bin.
            db.execSQL("CREATE TABLE IF NOT EXISTS Items (" +
                    "Uid TEXT PRIMARY KEY, " +
                    "ParentId TEXT, " +
                    "ImageId TEXT, " +
                    "Name TEXT, " +
                    "Type NUMERIC, " +
                    "Value TEXT, " +
                    "Sort NUMERIC, " +
                    "Flags NUMERIC, " +
                    "GroupId TEXT NOT NULL Default '', " +
                    "Created NUMERIC NOT NULL Default 0, " + // When the item was created.
                    "Modified NUMERIC NOT NULL Default 0, " + // When item was last changed.
                    "Trashed NUMERIC NOT NULL Default 0" +
                    ")");

            // Icons is storage for both default and user icons.
            db.execSQL("CREATE TABLE IF NOT EXISTS Icons (" +
                    "Uid TEXT PRIMARY KEY, " +
                    "Icon BLOB, " +
                    "Enc NUMERIC NOT NULL Default 0, " +
                    "Created NUMERIC NOT NULL Default 0, " + // When the icon was created.
                    "Modified NUMERIC NOT NULL Default 0, " + // When the icon was last changed.
                    "Trashed NUMERIC NOT NULL Default 0" +
                    ")");

            db.execSQL("CREATE TABLE IF NOT EXISTS Settings (" +
                    "Uid TEXT PRIMARY KEY," +
                    "Value TEXT, " +
                    "Enc NUMERIC NOT NULL, " +
                    "Modified NUMERIC NOT NULL Default 0" +
                    ")");

            db.execSQL("CREATE TABLE IF NOT EXISTS Alarms (" +
                    "Uid TEXT PRIMARY KEY," +
                    "Time NUMERIC, " + // When the alarm goes off.
                    "Title TEXT, " +
                    "Message TEXT, " +
                    "Modified NUMERIC NOT NULL Default 0" +
                    ")");

            db.execSQL("CREATE TABLE IF NOT EXISTS Ice (" +
                    "Uid TEXT PRIMARY KEY, " +
                    "Name TEXT, " +
                    "UsrP TEXT, " +
                    "AdP TEXT, " +
                    "Type NUMERIC NOT NULL, " +
                    "Rem TEXT, " +
                    "Created NUMERIC NOT NULL Default 0, " + // When the item was created.
                    "Modified NUMERIC NOT NULL Default 0, " + // When item was last changed.
                    "Trashed NUMERIC NOT NULL Default 0" + // The date the item was added to the recycle bin.
                    ")");

            // Any insert into, or update of Modified on, the above tables sets the Modified field
            // of the 'lc' setting.
            db.execSQL("CREATE TRIGGER Items_Insert AFTER INSERT ON Items BEGIN INSERT OR REPLACE INTO Settings (Uid,Value,Enc,Modified) VALUES ('lc','',0,new.Modified); END;");
            // Unlike the Settings triggers, these fire on every insert or Modified update of their
            // own table, because only Settings holds the 'lc' row and so only Settings can recurse
            // into itself.
            db.execSQL("CREATE TRIGGER Icons_Insert AFTER INSERT ON Icons BEGIN INSERT OR REPLACE INTO Settings (Uid,Value,Enc,Modified) VALUES ('lc','',0,new.Modified); END;");
            // The WHEN new.Uid<>'lc' guard stops the trigger from firing on its own INSERT OR
            // REPLACE of the 'lc' row. Without it, each write to Settings would recurse back into
            // this trigger.
            db.execSQL("CREATE TRIGGER Settings_Insert AFTER INSERT ON Settings WHEN new.Uid<>'lc' BEGIN INSERT OR REPLACE INTO Settings (Uid,Value,Enc,Modified) VALUES ('lc','',0,new.Modified); END;");
            db.execSQL("CREATE TRIGGER Alarms_Insert AFTER INSERT ON Alarms BEGIN INSERT OR REPLACE INTO Settings (Uid,Value,Enc,Modified) VALUES ('lc','',0,new.Modified); END;");
            db.execSQL("CREATE TRIGGER Ice_Insert AFTER INSERT ON Ice BEGIN INSERT OR REPLACE INTO Settings (Uid,Value,Enc,Modified) VALUES ('lc','',0,new.Modified); END;");

            // The update triggers fire only when the Modified column is part of the UPDATE. An
            // update that leaves Modified out of the SET list does not touch the 'lc' setting.
            db.execSQL("CREATE TRIGGER Items_Update AFTER UPDATE OF Modified ON Items BEGIN INSERT OR REPLACE INTO Settings (Uid,Value,Enc,Modified) VALUES ('lc','',0,new.Modified); END;");
            db.execSQL("CREATE TRIGGER Icons_Update AFTER UPDATE OF Modified ON Icons BEGIN INSERT OR REPLACE INTO Settings (Uid,Value,Enc,Modified) VALUES ('lc','',0,new.Modified); END;");
            // The WHEN guard here plays the same part as on Settings_Insert. Writing 'lc' must not
            // re-trigger another 'lc' write.
            db.execSQL("CREATE TRIGGER Settings_Update AFTER UPDATE OF Modified ON Settings WHEN new.Uid<>'lc' BEGIN INSERT OR REPLACE INTO Settings (Uid,Value,Enc,Modified) VALUES ('lc','',0,new.Modified); END;");
            db.execSQL("CREATE TRIGGER Alarms_Update AFTER UPDATE OF Modified ON Alarms BEGIN INSERT OR REPLACE INTO Settings (Uid,Value,Enc,Modified) VALUES ('lc','',0,new.Modified); END;");
            db.execSQL("CREATE TRIGGER Ice_Update AFTER UPDATE OF Modified ON Ice BEGIN INSERT OR REPLACE INTO Settings (Uid,Value,Enc,Modified) VALUES ('lc','',0,new.Modified); END;");
        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each version below 5 gets a fresh Ice table, so any Ice rows held in an older file
            // are lost. A step for version 6 or later would need its own block and a raise of
            // DATABASE_VERSION.
            if (oldVersion < 5) {
                // Recreate the Ice table and its triggers.
                db.execSQL("DROP TABLE IF EXISTS ICE");
                db.execSQL("CREATE TABLE IF NOT EXISTS Ice (" +
                        "Uid TEXT PRIMARY KEY, " +
                        "Name TEXT, " +
                        "UsrP TEXT, " +
                        "AdP TEXT, " +
                        "Type NUMERIC NOT NULL, " +
                        "Rem TEXT, " +
                        "Created NUMERIC NOT NULL Default 0, " + // When the item was created.
                        "Modified NUMERIC NOT NULL Default 0, " + // When item was last changed.
                        "Trashed NUMERIC NOT NULL Default 0" + // The date the item was added to the recycle bin.
                        ")");
                // The triggers are created after the table on purpose. Dropping Ice also drops any
                // trigger on it, so both have to be added again.
                db.execSQL("CREATE TRIGGER IF NOT EXISTS  Ice_Insert AFTER INSERT ON Ice BEGIN INSERT OR REPLACE INTO Settings (Uid,Value,Enc,Modified) VALUES ('lc','',0,new.Modified); END;");
                db.execSQL("CREATE TRIGGER IF NOT EXISTS  Ice_Update AFTER UPDATE OF Modified ON Ice BEGIN INSERT OR REPLACE INTO Settings (Uid,Value,Enc,Modified) VALUES ('lc','',0,new.Modified); END;");
            }

            Log.i("DATA", databaseName + " Database upgraded from " + oldVersion + " to " + newVersion);

            // Only tell the user about upgrades of wallet files.
            if (this.databaseName.toLowerCase().endsWith(".lockr")) {
                ZenlerixApp.getInstance().Toast(String.format(ZenlerixApp.getInstance().getString(R.string.DatabaseUpgraded), this.databaseName));
            }
        }
    }

    public void Close() {
        try {
            db.close();
            db = null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
     * Return the underlying database.
     */
    public SQLiteDatabase getDatabase() {
        return db;
    }

    public void StartTransaction() {
        db.beginTransaction();
    }

    /**
     * When commit is false, endTransaction rolls back everything done since StartTransaction.
     * Every StartTransaction call must be matched by exactly one EndTransaction call.
     */
    public void EndTransaction(boolean commit) {
        if (commit) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
    }

    /**
     * VACUUM cannot run inside an open transaction. Any error it raises is logged and swallowed.
     */
    public void CompactDatabase() {
        try {
            db.execSQL("VACUUM");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean Delete() {
        Close();
        // databaseName is the file this helper opened, with its extension.
        File d = ZenlerixApp.getInstance().getDatabasePath(this.databaseName);
        return d.delete();
    }

    public void RunSql(String sql) {
        db.execSQL(sql);
    }

    public void RunSql(String sql, Object[] args) {
        db.execSQL(sql, args);
    }

    /**
     * The two lists are paired by index, and args must hold at least sql.size() entries. If any
     * statement throws, the whole batch is rolled back and the exception passed on.
     */
    public void RunSql(List<String> sql, List<Object[]> args) {
        db.beginTransaction();
        try {
            for (int i = 0; i < sql.size(); i++) {
                db.execSQL(sql.get(i), args.get(i));
            }
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    public Cursor getCursor(String sql, String[] args) {
        return db.rawQuery(sql, args);
    }

    /**
     * The first column of the first row is returned. An empty result or any exception gives
     * defvalue, and so does a NULL value in that column.
     */
    public String getScalarResult(SQLiteDatabase db, String sql, String[] args, String defvalue) {
        try {
            Cursor c = db.rawQuery(sql, args);
            try {
                if (c.moveToFirst()) {
                    return c.getString(0);
                }
                return defvalue;
            }
            finally {
                if (!c.isClosed()) {
                    c.close();
                }
            }
        }
        // Any error in the query falls back to the default value.
        catch (Exception ex) {
            return defvalue;
        }
    }

    public String getScalarResult(String sql, String[] args, String defvalue) {
        return getScalarResult(this.db, sql, args, defvalue);
    }

    public void InitialiseDatabase(Wallet wallet, boolean sampleData, ePasswordType pwType, final String password) {
        String reminder = password;

        // With no encryption object, the password is stored raw and the reminder text is replaced.
        // Otherwise the password taken from the encryption object is stored through PutSetting.
        if (wallet.getEnc() == null) {
            // Set the password that will be checked against.
            wallet.PutSettingRaw(eSettingType.Password, password);
            reminder = ZenlerixApp.getInstance().getString(R.string.ImportedFromPasswordSafe);
        }
        else {
            wallet.PutSetting(eSettingType.Password, wallet.getEnc().getPassword());
        }

        // Set some default setting values.
        wallet.PutSetting(eSettingType.PasswordType, String.valueOf(pwType.getValue()));
        wallet.PutSetting(eSettingType.AppVersion, String.valueOf(97));
        wallet.PutSetting(eSettingType.IncorrectPasswordDelay, "30");
        wallet.PutSetting(eSettingType.PasswordReminder, reminder);

        // Add some sample templates and items.
        if (sampleData) {
            final UUID sysfolder = UidHelper.getRoot;
            // The current time in milliseconds is stored as text and used as the sample Expiry
            // Date value for the MONTH_YEAR field.
            final long then = Calendar.getInstance().getTimeInMillis();

            // Templates.
            SafeItem g = SafeItem.AddGroup(UidHelper.getTemplateRoot, eIcon.Group.getUid(), "Finance", "", 1, 8);

            SafeItem t = g.AddCard(eIcon.Mastercard.getUid(), "Mastercard", "", 1);
            t.AddField("Card Number", "", eFieldType.TEXT, 1);
            t.AddField("Start Date", "", eFieldType.MONTH_YEAR, 2);
            t.AddField("Expiry Date", "", eFieldType.MONTH_YEAR, 2);
            t.AddField("CCV", "", eFieldType.TEXT, 3);
            t.AddField("Pin Number", "", eFieldType.GENERAL_NUMBER, 4);
            t.AddField("Report Card Stolen", "", eFieldType.PHONE_NUMBER, 6);
            t.AddField("Web Site", "", eFieldType.WEB_SITE, 6);
            t = g.AddCard(eIcon.Visa.getUid(), "Visa", "", 1);
            t.AddField("Card Number", "", eFieldType.TEXT, 1);
            t.AddField("Start Date", "", eFieldType.MONTH_YEAR, 2);
            t.AddField("Expiry Date", "", eFieldType.MONTH_YEAR, 2);
            t.AddField("CCV", "", eFieldType.TEXT, 3);
            t.AddField("Pin Number", "", eFieldType.GENERAL_NUMBER, 4);
            t.AddField("Report Card Stolen", "", eFieldType.PHONE_NUMBER, 6);
            t.AddField("Web Site", "", eFieldType.WEB_SITE, 6);
            t = g.AddCard(eIcon.Wallet.getUid(), "Online Banking", "", 1);
            t.AddField("User Name", "", eFieldType.TEXT, 2);
            t.AddField("Password", "", eFieldType.TEXT, 3);
            t.AddField("Email Address", "", eFieldType.EMAIL_ADDRESS, 4);
            t.AddField("Web Site", "", eFieldType.WEB_SITE, 5);


            g = SafeItem.AddGroup(UidHelper.getTemplateRoot, eIcon.Group.getUid(), "Web Sites", "", 1, 8);
            t = g.AddCard(eIcon.Globe1.getUid(), "Web Site", "", 1);
            t.AddField("Email Address", "", eFieldType.EMAIL_ADDRESS, 2);
            t.AddField("Password", "", eFieldType.TEXT, 2);
            t.AddField("Web Site", "", eFieldType.WEB_SITE, 3);


            // Sample items.
            SafeItem.AddSection(sysfolder, "Finance", "All finance related items", 1, 8);

            SafeItem gr1 = SafeItem.AddGroup(sysfolder, eIcon.Group.getUid(), "Credit Cards", "", 2, 0);
            gr1.AddFolder(eIcon.Folder_Blue.getUid(), "Infrequently used cards", "", 1);

            SafeItem sc = gr1.AddCard(eIcon.Visa.getUid(), "Visa", "", 2);
            sc.AddField("Card Number", "0000 0000 0000 0000", eFieldType.TEXT, 1);
            sc.AddField("Start Date", "", eFieldType.MONTH_YEAR, 2);
            sc.AddField("Expiry Date", "", eFieldType.MONTH_YEAR, 2);
            sc.AddField("CCV", "000", eFieldType.TEXT, 3);
            sc.AddField("Pin Number", "0000", eFieldType.GENERAL_NUMBER, 4);
            sc.AddField("Report Card Stolen", "0000 000 0000", eFieldType.PHONE_NUMBER, 6);
            sc.AddField("Web Site", "www.creditcards.co.test", eFieldType.WEB_SITE, 6);

            sc = gr1.AddCard(eIcon.Amex.getUid(), "American Express", "", 3);
            sc.AddField("Card Number", "0000 0000 0000 0000", eFieldType.TEXT, 2);
            sc.AddField("Expiry Date", String.valueOf(then), eFieldType.MONTH_YEAR, 3);
            sc.AddField("Pin Number", "0000", eFieldType.GENERAL_NUMBER, 4);
            sc.AddField("Report Card Stolen", "+44 (161) 111 2222", eFieldType.PHONE_NUMBER, 5);
            sc.AddField("Email Address", "fake@address.com", eFieldType.EMAIL_ADDRESS, 6);
            sc.AddField("Web Site", "www.fakesite.com", eFieldType.WEB_SITE, 7);

            gr1 = SafeItem.AddGroup(sysfolder, eIcon.Group.getUid(), "Bank Accounts", "", 3, 8);

            sc = gr1.AddCard(eIcon.Pig.getUid(), "Savings account", "", 1);
            sc.AddField("Account Number", "123456789", eFieldType.TEXT, 2);
            sc.AddField("Sort Code", "11 22 33", eFieldType.TEXT, 3);
            sc.AddField("Contact Number", "+44 (161) 111 2222", eFieldType.PHONE_NUMBER, 5);
            sc.AddField("Email Address", "fake@address.com", eFieldType.EMAIL_ADDRESS, 6);
            sc.AddField("Web Site", "www.fakesite.com", eFieldType.WEB_SITE, 7);

            sc = gr1.AddCard(eIcon.Wallet.getUid(), "Current account", "", 1);
            sc.AddField("Account Number", "123456789", eFieldType.TEXT, 2);
            sc.AddField("Sort Code", "11 22 33", eFieldType.TEXT, 3);
            sc.AddField("Contact Number", "+44 (161) 111 2222", eFieldType.PHONE_NUMBER, 5);
            sc.AddField("Email Address", "fake@address.com", eFieldType.EMAIL_ADDRESS, 6);
            sc.AddField("Web Site", "www.fakesite.com", eFieldType.WEB_SITE, 7);

            SafeItem.AddSection(sysfolder, "User Credentials", "", 4, 8);
            // Home credentials.
            gr1 = SafeItem.AddGroup(sysfolder, eIcon.Group.getUid(), "Home", "", 5, 0);

            sc = gr1.AddCard(eIcon.WiFi.getUid(), "WiFi", "", 1);
            sc.AddField("Username", "username", eFieldType.TEXT, 2);
            sc.AddField("Password", "password", eFieldType.TEXT, 3);

            // Gaming credentials.
            gr1 = SafeItem.AddGroup(sysfolder, eIcon.Group.getUid(), "Gaming", "", 6, 0);
            sc = gr1.AddCard(eIcon.Playstation.getUid(), "Playstation Network", "", 1);
            sc.AddField("Username", "username", eFieldType.TEXT, 2);
            sc.AddField("Password", "password", eFieldType.TEXT, 3);

            sc = gr1.AddCard(eIcon.Xbox.getUid(), "Xbox Live", "", 1);
            sc.AddField("Username", "username", eFieldType.TEXT, 2);
            sc.AddField("Password", "password", eFieldType.TEXT, 3);

            // Social Media credentials.
            gr1 = SafeItem.AddGroup(sysfolder, eIcon.Group.getUid(), "Social Media", "", 7, 0);
            sc = gr1.AddCard(eIcon.Pinterest.getUid(), "Pinterest", "", 1);
            sc.AddField("Username", "username", eFieldType.TEXT, 2);
            sc.AddField("Password", "password", eFieldType.TEXT, 3);
            sc = gr1.AddCard(eIcon.Flickr.getUid(), "Flickr", "", 1);
            sc.AddField("Username", "username", eFieldType.TEXT, 2);
            sc.AddField("Password", "password", eFieldType.TEXT, 3);
            sc = gr1.AddCard(eIcon.Facebook.getUid(), "Facebook", "", 1);
            sc.AddField("Username", "username", eFieldType.TEXT, 2);
            sc.AddField("Password", "password", eFieldType.TEXT, 3);
            sc = gr1.AddCard(eIcon.Vine.getUid(), "Vine", "", 1);
            sc.AddField("Username", "username", eFieldType.TEXT, 2);
            sc.AddField("Password", "password", eFieldType.TEXT, 3);
            sc = gr1.AddCard(eIcon.Instagram.getUid(), "Instagram", "", 1);
            sc.AddField("Username", "username", eFieldType.TEXT, 2);
            sc.AddField("Password", "password", eFieldType.TEXT, 3);

            // Email account credentials.
            gr1 = SafeItem.AddGroup(sysfolder, eIcon.Group.getUid(), "Email Accounts", "", 8, 0);
            sc = gr1.AddCard(eIcon.MSOutlook.getUid(), "Outlook", "", 1);
            sc.AddField("Username", "username", eFieldType.TEXT, 2);
            sc.AddField("Password", "password", eFieldType.TEXT, 3);
            sc.AddField("Email Address", "email@here.com", eFieldType.EMAIL_ADDRESS, 4);
            sc = gr1.AddCard(eIcon.Gmail.getUid(), "Gmail", "", 1);
            sc.AddField("Username", "username", eFieldType.TEXT, 2);
            sc.AddField("Password", "password", eFieldType.TEXT, 3);
            sc.AddField("Email Address", "email@here.com", eFieldType.EMAIL_ADDRESS, 4);
        }
    }
}
