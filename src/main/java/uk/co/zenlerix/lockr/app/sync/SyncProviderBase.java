package uk.co.zenlerix.lockr.app.sync;

import android.database.Cursor;


import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.common.Events;
import uk.co.zenlerix.lockr.common.Log;
import uk.co.zenlerix.lockr.common.UidHelper;
import uk.co.zenlerix.lockr.common.data.SyncProviderDataHelper;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.data.WalletDataHelper;
import uk.co.zenlerix.lockr.common.enums.eSyncType;
import uk.co.zenlerix.lockr.common.fingerprint.FingerprintDatabase;

/**
 * Base for one stored sync destination of one wallet. Each instance maps to a single row of the
 * Providers table keyed by its UUID, and subclasses supply the transport steps.
 */
public abstract class SyncProviderBase {
    private static final String TAG = SyncProviderBase.class.getSimpleName();

    protected StringBuilder log;
    protected boolean _wasSynced = false;
    protected boolean _uploaded = false;
    private eSyncStatus _syncStatus = eSyncStatus.Never;
    /**
     * Each new instance gets a fresh random UUID. CreateFromCursor then overwrites it with the
     * stored Uid, so a row keeps its identity across loads.
     */
    private UUID _uid = UUID.randomUUID();
    private String _lastError = "";
    private eSyncType _type;
    private String _walletName = "";
    private String _accessToken = "";
    private String _accountName = "";
    private String _accountEmail = "";
    private Long _lastSyncDate = 0L;
    private String _DriveFileID = "";
    private boolean _enabled = false;
    private String _LastModified = "";
    private String _Log = "";
    private int _syncCount = 0;
    private boolean _needsUpload = false;
    private boolean _needsDownload = false;
    private long _localChangeDate = 0;
    private long _stableId = -1;
    private boolean _isPinned;

    public SyncProviderBase() {

    }

    public boolean isWasSynced() {
        return _wasSynced;
    }

    @Override
    public String toString() {
        // Assumes every eSyncType name is at least three characters long, otherwise substring
        // throws. The name "GoogleDrive" gives "GOO [wallet] email".
        return getType().toString().toUpperCase().substring(0, 3) + " [" + getWalletName() + "] " + getAccountEmail();
    }

    public UUID getUUID() {
        return _uid;
    }

    public String getWalletName() {
        return _walletName;
    }

    public void setWalletName(String value) {
        _walletName = value;
    }

    public void setUUID(UUID uuid) {
        _uid = uuid;
    }

    public Long getLastSyncDate() {
        return _lastSyncDate;
    }

    public void setLastSyncDate(Long value) {
        _lastSyncDate = value;
    }

    public eSyncStatus getSyncStatus() {
        return _syncStatus;
    }

    public void setSyncStatus(eSyncStatus _syncStatus) {
        this._syncStatus = _syncStatus;
    }

    public String getLastError() {
        return _lastError;
    }

    public void setLastError(String value) {
        _lastError = value;
    }

    public String getAccessToken() {
        return _accessToken;
    }

    public void setAccessToken(String value) {
        _accessToken = value;
    }

    public String getAccountName() {
        return _accountName;
    }

    public void setAccountName(String value) {
        _accountName = value;
    }

    public String getAccountEmail() {
        return _accountEmail;
    }

    public void setAccountEmail(String value) {
        _accountEmail = value;
    }

    public String getDriveFileID() {
        return _DriveFileID;
    }

    public void setDriveFileID(String value) {
        _DriveFileID = value;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean value) {
        _enabled = value;
    }

    public eSyncType getType() {
        return _type;
    }

    public void setType(eSyncType value) {
        _type = value;
    }

    public String getLastModified() {
        return _LastModified;
    }

    public void setLastModified(String value) {
        _LastModified = value;
    }

    public int getSyncCount() {
        return _syncCount;
    }

    public void setSyncCount(int value) {
        _syncCount = value;
    }

    public boolean isNeedsUpload() {
        return _needsUpload;
    }

    public void setNeedsUpload(boolean _needsUpload) {
        this._needsUpload = _needsUpload;
    }

    public boolean isNeedsDownload() {
        return _needsDownload;
    }

    public void setNeedsDownload(boolean _needsDownload) {
        this._needsDownload = _needsDownload;
    }

    public String getLog() {
        return _Log;
    }

    public void setLog(String value) {
        _Log = value;
    }

    public boolean isUploaded() {
        return _uploaded;
    }

    public void setUploaded(boolean _uploaded) {
        this._uploaded = _uploaded;
    }

    /**
     * This subroutine should connect to the storage
     */
    public abstract void Connect();

    /**
     * This subroutine should decide whether the remote data needs downloading
     */
    public abstract void checkShouldDownload();

    /**
     * This subroutine should decide whether the local data needs uploading
     */
    public abstract void checkShouldUpload();

    /**
     * This subroutine should download the remote data
     */
    public abstract void DownloadData();

    /**
     * This subroutine should upload the local data
     */
    public abstract void UploadData();

    /**
     * This subroutine should release the connection to the storage
     */
    public abstract void Disconnect();

    /**
     * Get the human-readable name for this cloud storage. e.g. "Dropbox"
     */
    public abstract String getName();

    /**
     * Reloads the provider info from database
     */
    public void Reload() {
        // Refreshes only the status, date, modified, error and log columns. Token, account and
        // enabled flags keep their in-memory values. If no row matches the UUID, nothing changes.
        try {
            Cursor cursor = SyncProviderDataHelper.getHelper().getCursor("SELECT Status,SyncDate,LastModified,LastError,SyncLog FROM Providers WHERE Uid=?",
                    new String[]{_uid.toString()});

            while (cursor.moveToNext()) {
                setSyncStatus(eSyncStatus.fromInt(cursor.getInt(cursor.getColumnIndex("Status"))));
                setLastSyncDate(cursor.getLong(cursor.getColumnIndex("SyncDate")));
                setLastModified(cursor.getString(cursor.getColumnIndex("LastModified")));
                setLastError(cursor.getString(cursor.getColumnIndex("LastError")));
                setLog(cursor.getString(cursor.getColumnIndex("SyncLog")));
            }

            if (!cursor.isClosed())
                cursor.close();

        } catch (Exception e) {
            // Any failure, including a missing column, is reported here and swallowed. The
            // provider keeps whatever values it had before the failure.
            e.printStackTrace();
        }
    }

    public static List<SyncProviderBase> GetItems(String pWalletName, eSyncType pType) {
        List<SyncProviderBase> items = new ArrayList<SyncProviderBase>();

        try {
            Cursor cursor = SyncProviderDataHelper.getHelper().getCursor("SELECT * FROM Providers WHERE WalletName=? AND Type=? ORDER BY WalletName", new String[]{pWalletName, String.valueOf(pType.getId())});

            while (cursor.moveToNext()) {
                SyncProviderBase item = CreateFromCursor(cursor);
                items.add(item);
            }

            if (!cursor.isClosed())
                cursor.close();

            // The comparator overrides the SQL ORDER BY, so callers see sorter order rather than
            // query order.
            Collections.sort(items, new sorter());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    public static List<SyncProviderBase> GetItems(String pWalletName) {
        List<SyncProviderBase> items = new ArrayList<SyncProviderBase>();

        try {
            Cursor cursor = SyncProviderDataHelper.getHelper().getCursor("SELECT * FROM Providers WHERE WalletName=? ORDER BY Type", new String[]{pWalletName});

            while (cursor.moveToNext()) {
                SyncProviderBase item = CreateFromCursor(cursor);
                items.add(item);
            }

            if (!cursor.isClosed())
                cursor.close();

            Collections.sort(items, new sorter());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    public static List<SyncProviderBase> GetEnabledCloudItems(String pWalletName) {
        List<SyncProviderBase> items = new ArrayList<SyncProviderBase>();

        try {
            Cursor cursor = SyncProviderDataHelper.getHelper().getCursor("SELECT * FROM Providers WHERE WalletName=? ORDER BY Type", new String[]{pWalletName});

            while (cursor.moveToNext()) {
                SyncProviderBase item = CreateFromCursor(cursor);

                // Device storage is a local backup and is left out even when enabled.
                if (item.getType() == eSyncType.DeviceStorage)
                    continue;

                if (item.isEnabled())
                    items.add(item);
            }

            if (!cursor.isClosed())
                cursor.close();

            Collections.sort(items, new sorter());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    public static List<SyncProviderBase> GetItems(eSyncType pType) {
        List<SyncProviderBase> items = new ArrayList<SyncProviderBase>();

        try {
            Cursor cursor = SyncProviderDataHelper.getHelper().getCursor("SELECT * FROM Providers WHERE Type=?", new String[]{String.valueOf(pType.getId())});

            while (cursor.moveToNext()) {
                SyncProviderBase item = CreateFromCursor(cursor);
                items.add(item);
            }

            if (!cursor.isClosed())
                cursor.close();

            Collections.sort(items, new sorter());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    public static List<SyncProviderBase> GetItems() {
        List<SyncProviderBase> items = new ArrayList<SyncProviderBase>();

        try {
            Cursor cursor = SyncProviderDataHelper.getHelper().getCursor("SELECT * FROM Providers ORDER BY Type", null);

            while (cursor.moveToNext()) {
                SyncProviderBase item = CreateFromCursor(cursor);
                items.add(item);
            }

            if (!cursor.isClosed())
                cursor.close();

            Collections.sort(items, new sorter());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    private static SyncProviderBase CreateFromCursor(Cursor cursor) {
        // GetItem returns null for a type it does not handle, and the first setter call would then
        // throw. That exception is caught by the calling GetItems method, which returns only the
        // rows read so far.
        SyncProviderBase item = GetItem(eSyncType.fromInt(cursor.getInt(cursor.getColumnIndex("Type"))));
        item.setUUID(UUID.fromString(cursor.getString(cursor.getColumnIndex("Uid"))));
        // The subclass constructor may already set the type. Setting it again keeps the object
        // consistent with the stored value.
        item.setType(eSyncType.fromInt(cursor.getInt(cursor.getColumnIndex("Type"))));
        item.setSyncStatus(eSyncStatus.fromInt(cursor.getInt(cursor.getColumnIndex("Status"))));
        item.setWalletName(cursor.getString(cursor.getColumnIndex("WalletName")));
        item.setLastSyncDate(cursor.getLong(cursor.getColumnIndex("SyncDate")));
        item.setAccessToken(cursor.getString(cursor.getColumnIndex("Token")));
        item.setAccountName(cursor.getString(cursor.getColumnIndex("AccountName")));
        item.setAccountEmail(cursor.getString(cursor.getColumnIndex("AccountEmail")));
        item.setDriveFileID(cursor.getString(cursor.getColumnIndex("DriveFileID")));
        // Enabled is stored as an integer, and only the value 1 counts as enabled.
        item.setEnabled((cursor.getInt(cursor.getColumnIndex("Enabled"))) == 1);
        item.setLastModified(cursor.getString(cursor.getColumnIndex("LastModified")));
        item.setLastError(cursor.getString(cursor.getColumnIndex("LastError")));
        item.setLog(cursor.getString(cursor.getColumnIndex("SyncLog")));

        return item;
    }

    private static SyncProviderBase GetItem(eSyncType pType) {
        switch (pType) {
            case Dropbox:
                return new SyncProviderDropbox();
            case GoogleDrive:
                return new SyncProviderGoogleDrive();
            case DeviceStorage:
                return new SyncProviderDeviceStorage();
            case OneDrive:
                return new SyncProviderOneDrive();
        }

        return null;
    }

    /**
     * Deletes the providers info from database
     */
    public void Delete() {
        String sql = "DELETE FROM Providers WHERE Uid=?";
        String[] args = new String[]{getUUID().toString()};
        SyncProviderDataHelper.getHelper().RunSql(sql, args);
    }

    /**
     * Save updated properties to the database
     */
    public void Save() {
        // INSERT OR REPLACE makes Save serve as both insert and update. This relies on Uid being
        // the key that triggers replacement. Columns not listed here are reset on replace.
        String sql =
                "INSERT OR REPLACE INTO Providers " +
                        "(Uid,Type,Token,AccountName,AccountEmail,WalletName,Enabled,Status,SyncDate,DriveFileID,LastModified,LastError,SyncLog)" +
                        " VALUES " +
                        "(?,?,?,?,?,?,?,?,?,?,?,?,?)";

        Object[] args = new Object[]{
                getUUID().toString(),
                getType().getId(),
                getAccessToken(),
                getAccountName(),
                getAccountEmail(),
                getWalletName(),
                isEnabled() ? 1 : 0,
                getSyncStatus().getValue(),
                getLastSyncDate(),
                getDriveFileID(),
                getLastModified(),
                getLastError(),
                getLog()
        };

        SyncProviderDataHelper.getHelper().RunSql(sql, args);
    }

    public boolean AccountExists() {
        String query = "SELECT Count(*) FROM Providers WHERE Type=? AND AccountName=? AND AccountEmail=? AND WalletName=?";

        String[] args = new String[]{
                String.valueOf(getType().getId()),
                getAccountName(),
                getAccountEmail(),
                getWalletName()
        };

        // The query returns "0" when there is no result, so parseInt never sees an empty string
        // from that default.
        String scalar = SyncProviderDataHelper.getHelper().getScalarResult(query, args, "0");
        int cnt = Integer.parseInt(scalar);
        return (cnt > 0);
    }

    /**
     * Merges the downloaded copy (file "<wallet>.<uuid>.syncRemote") into the local working copy
     * "syncLocal". It returns true only if at least one row was copied. Errors set the status to
     * Error and return false instead of throwing.
     */
    protected boolean SyncData() {
        // The count is reset so that the result reflects only this run.
        _syncCount = 0;

        File f = WalletDataHelper.getDatabaseName(_walletName, getDataExtension());

        if (!f.exists()) {
            Log(TAG, "Nothing downloaded. Sync not required");
            return false;
        }

        Log(TAG, "Syncing [" + _walletName + "]");

        WalletDataHelper.SanityResult sanity = null;
        WalletDataHelper local = null;
        WalletDataHelper remote = null;

        try {
            sanity = WalletDataHelper.SanityCheck(Wallet.getWalletNameWithoutExtension(_walletName) + ".synclocal");

            // A local copy that does not exist yet is allowed. A local copy that exists but cannot
            // be opened or fails the version check stops the sync before anything is written.
            if (sanity.isDatabaseExists() && (!sanity.isVersionCheckPassed() || !sanity.isCouldOpen())) {
                sanity.toastIfMessage();
                Log(TAG, "Sanity Failed [" + sanity.getMessage() + "]");
                setSyncStatus(eSyncStatus.Error);
                return false;
            }

            local = new WalletDataHelper(_walletName, "syncLocal");
            boolean changedPw = false;

            // This check always holds here because a missing file already returned earlier.
            if (f.exists()) {
                Log(TAG, "Checking downloaded data file");

                sanity = WalletDataHelper.SanityCheck(Wallet.getWalletNameWithoutExtension(_walletName) + "." + getDataExtension());

                // Any sanity message at all, not only a failed check, rejects the downloaded file.
                if (!sanity.getMessage().isEmpty()) {
                    sanity.toastIfMessage();
                    Log(TAG, "Sanity Failed Result :" + sanity.getMessage());
                    setSyncStatus(eSyncStatus.Error);
                    local.Close();
                    return false;
                }

                Log(TAG, "Downloaded file passed integrity checks");

                remote = new WalletDataHelper(_walletName, getDataExtension());

                // Alarms already in the past are removed from the remote copy first, so they are
                // not merged into the local copy.
                remote.RunSql("DELETE FROM Alarms WHERE Time<?", new Object[]{Calendar.getInstance().getTimeInMillis()});

                String pwlocal = local.getScalarResult("SELECT Value FROM Settings WHERE Uid='pw'", null, "");
                String pwremote = remote.getScalarResult("SELECT Value FROM Settings WHERE Uid='pw'", null, "");

                // All deletions and table merges below run in one transaction on the local copy.
                local.StartTransaction();

                // Different password values mean the rows cannot be merged. The local tables are
                // wiped, and the remote copy then replaces them, because every remote row is
                // missing locally.
                if (!pwlocal.equals(pwremote)) {
                    Log(TAG, "Mismatched passwords. Full sync required");
                    changedPw = true;
                    local.RunSql("DELETE FROM Items");
                    local.RunSql("DELETE FROM Icons");
                    local.RunSql("DELETE FROM Settings");
                    local.RunSql("DELETE FROM Alarms");
                    local.RunSql("DELETE FROM Ice");
                }

                // The tables are merged in a fixed order. Each call returns the number of remote
                // rows written locally.
                _syncCount += SyncTable("Items", local, remote);
                _syncCount += SyncTable("Icons", local, remote);
                _syncCount += SyncTable("Settings", local, remote);
                _syncCount += SyncTable("Alarms", local, remote);
                _syncCount += SyncTable("Ice", local, remote);

                // If an exception is thrown before this line, the catch below rolls the transaction
                // back and closes both helpers.
                local.EndTransaction(true);
                remote.Close();

                if (_syncCount > 0) {
                    ZenlerixApp.getInstance().TrackEvent("Sync", "Data_Synced");
                    _needsUpload = true;
                }

                Log(TAG, "Total Synced Rows in [" + _walletName + "] = " + _syncCount);
            }

            local.Close();

            // After a password change the local data is now the remote data. It is re-uploaded,
            // and fingerprint enrolment for this wallet is dropped.
            if (changedPw) {
                setNeedsUpload(true);
                FingerprintDatabase.UnEnroll(_walletName);
                Events.SyncedWithPasswordChange.Raise(_walletName);
            }

            setSyncStatus(eSyncStatus.LocallySynced);
            Log(TAG, "Sync for [" + _walletName + "] Complete");
            return _syncCount > 0;
        } catch (Exception e) {
            if (local != null && local.getDatabase() != null) {
                if (local.getDatabase().inTransaction()) local.EndTransaction(false);
                local.Close();
            }
            if (remote != null && remote.getDatabase() != null) remote.Close();
            setSyncStatus(eSyncStatus.Error);
            setLastError(e.getMessage());
            Log(TAG, "Sync for [" + _walletName + "] Failed :" + e.getMessage());
            return false;
        }
    }

    private void copyRow(List<String> columns, String query, WalletDataHelper destDb, Cursor original) {

        Object[] args = new Object[columns.size()];

        for (int i = 0; i < columns.size(); i++) {

            if (original.getType(i) == Cursor.FIELD_TYPE_BLOB)
                args[i] = original.getBlob(i);
            else
                args[i] = original.getString(i);
        }

        destDb.RunSql(query, args);
    }

    /**
     * Copies each remote row that is absent locally, or whose Modified value is strictly newer
     * than the local one. On equal timestamps the local row is kept. The local row is replaced
     * whole.
     */
    private int SyncTable(String tableName, WalletDataHelper dest, WalletDataHelper remote) {
        List<String> cols = new ArrayList<>();

        Cursor colsCursor = remote.getCursor("PRAGMA table_info(" + tableName + ");", null);

        while (colsCursor.moveToNext()) {
            cols.add(colsCursor.getString(colsCursor.getColumnIndex("name")));
        }
        colsCursor.close();

        // A table is skipped only when both columns are missing. A table with just one of them
        // continues, and fails further on.
        if (!cols.contains("Uid") && !cols.contains("Modified")) {
            Log(TAG, "Cannot Sync this table :" + tableName);
            return 0;
        }

        StringBuilder queryBuilder = new StringBuilder();

        queryBuilder.append("INSERT OR REPLACE INTO ");
        queryBuilder.append(tableName);
        queryBuilder.append(" (");

        for (String col : cols) {
            queryBuilder.append(col);
            queryBuilder.append(",");
        }

        // This removes the trailing comma. For columns (Uid, Modified) the result is "INSERT OR
        // REPLACE INTO T (Uid,Modified) VALUES (?,?)".
        queryBuilder.deleteCharAt(queryBuilder.lastIndexOf(","));
        queryBuilder.append(") VALUES (");

        for (String col : cols) {
            queryBuilder.append("?,");
        }

        queryBuilder.deleteCharAt(queryBuilder.lastIndexOf(","));
        queryBuilder.append(")");

        Cursor cursor = remote.getCursor("SELECT * FROM " + tableName, null);
        int syncCount = 0;

        while (cursor.moveToNext()) {
            String uid = cursor.getString(cursor.getColumnIndex("Uid"));
            Long mod = cursor.getLong(cursor.getColumnIndex("Modified"));

            String query = "SELECT Modified FROM " + tableName + " WHERE Uid=?";
            Cursor localCursor = dest.getCursor(query, new String[]{uid});

            if (localCursor.moveToNext()) {
                Long localMod = localCursor.getLong(localCursor.getColumnIndex("Modified"));
                // A negative result means the local row is older, for example local 100 against
                // remote 200.
                int comp = localMod.compareTo(mod);

                if (comp < 0) {
                    copyRow(cols, queryBuilder.toString(), dest, cursor);
                    syncCount++;
                }
            } else {
                copyRow(cols, queryBuilder.toString(), dest, cursor);
                syncCount++;
            }

            if (!localCursor.isClosed()) {
                localCursor.close();
            }
        }
        cursor.close();

        Log(TAG, "Synced rows in " + tableName + " " + syncCount);

        return syncCount;
    }

    /**
     * This subroutine should make sure the wallet folder exists in the storage
     */
    public abstract void PrepareFolder();

    public abstract void Sync();

    /**
     * The UUID in the file suffix gives each provider its own downloaded file, even for the same
     * wallet.
     */
    public String getDataExtension() {
        return _uid.toString() + ".syncRemote";
    }

    /**
     * Prepares the provider for a new run. A disabled provider is left untouched, and its log
     * builder stays null.
     */
    public void Reset() {
        if (!_enabled)
            return;

        _syncCount = 0;
        _localChangeDate = 0;

        setUploaded(false);
        setNeedsDownload(false);
        setNeedsUpload(false);
        setSyncStatus(eSyncStatus.Idle);
        setLastError("");

        // The log must be created here before Log is called. Calling Log without a prior Reset
        // throws on the null builder.
        log = new StringBuilder();

        DateFormat datetimeFormatter = DateFormat.getDateTimeInstance();

        Log(TAG, datetimeFormatter.format(Calendar.getInstance().getTime()));
        Log(TAG, "Sync Started :" + _type.toString());
        Log(TAG, "Account :" + _accountEmail);
        Log(TAG, "-----------------------------------");
    }

    public long getLocalChangedDate(boolean force) {
        // The value is cached after the first read. A stored value of 0 counts as not cached, so
        // it is read again every time. Pass force to re-read.
        if (_localChangeDate == 0 || force) {
            WalletDataHelper local = new WalletDataHelper(getWalletName(), "syncLocal");
            _localChangeDate = Long.parseLong(local.getScalarResult("SELECT Modified FROM Settings WHERE Uid='lc'", null, "0"));
            local.Close();
        }

        return _localChangeDate;
    }

    public void Finalise() {
        if (!_enabled)
            return;

        Log(TAG, "Sync Operation Complete");
    }

    public boolean isPinned() {
        return _isPinned;
    }

    public void setPinned(boolean pinned) {
        _isPinned = pinned;
    }

    /**
     * The ID is assigned lazily once per instance and is not saved. A reloaded provider gets a new
     * one.
     */
    public long getUid() {

        if (_stableId == -1)
            _stableId = UidHelper.getUniqueId();

        return _stableId;
    }

    public void Log(String tag, String message) {
        Log.d(tag, message);

        log.append(message).append("\n");
    }

    public enum eSyncStatus {
        Never(10),
        Downloaded(20),
        DownloadNotRequired(30),
        DownloadError(40),
        Downloading(45),
        LocallySynced(50),
        Uploaded(60),
        UploadError(65),
        Connecting(70),
        Connected(80),
        Error(100),
        Uploading(55),
        Idle(0),
        Ready(5),
        BackedUp(90),
        Complete(95);

        private int _value;

        eSyncStatus(int Value) {
            _value = Value;
        }

        /**
         * Values are matched by their stored number, not by declaration order. An unknown number
         * returns null.
         */
        public static eSyncStatus fromInt(int index) {
            for (eSyncStatus e : eSyncStatus.values()) {
                if (e._value == index)
                    return e;
            }

            return null;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * Orders providers by type ID. Within the same type they are ordered by account name. The UUID
     * branch is only reached when two different types share an ID.
     */
    public static class sorter implements Comparator<SyncProviderBase> {
        @Override
        public int compare(SyncProviderBase lhs, SyncProviderBase rhs) {
            int left = lhs.getType().getId();
            int right = rhs.getType().getId();

            if (lhs.getType() == rhs.getType())
                return lhs.getAccountName().compareTo(rhs.getAccountName());
            else if (left == right) {
                return lhs.getUUID().toString().compareTo(rhs.getUUID().toString());
            } else if (left < right) {
                return -1;
            }

            return 1;
        }
    }
}
