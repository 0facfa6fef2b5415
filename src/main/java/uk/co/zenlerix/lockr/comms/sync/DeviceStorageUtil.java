package uk.co.zenlerix.lockr.comms.sync;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v4.content.ContextCompat;


import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.sync.SyncProviderBase;
import uk.co.zenlerix.lockr.app.sync.SyncProviderDeviceStorage;
import uk.co.zenlerix.lockr.common.data.Wallet;

public class DeviceStorageUtil {
    private static final String TAG = "DeviceStorage";

    public static File getStorageFolder(String subfolder) {
        // determine the correct folder for our app data.

        // If no permission, then just use the App Folder.
        if (ContextCompat.checkSelfPermission(ZenlerixApp.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            return new File(ZenlerixApp.getInstance().getExternalFilesDir(null), subfolder);
        }
        else {
            // else use the root / downloads folder using the configured app name
            File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // This is a sibling of Downloads, so the named app folder sits at the root of shared
            // storage.
            File storageRoot = new File(downloads.getParentFile(), ZenlerixApp.getInstance().getString(R.string.StorageFolderName));

            return new File(storageRoot, subfolder);
        }
    }

    public boolean CreateFolder(String wallet) {
        // attempt to create a folder (used for backups) in device storage.

        File dir = getStorageFolder(wallet);
        // Returns true when the folder already exists, so repeated calls are harmless.
        return dir.exists() || dir.mkdirs();
    }

    public void Backup(SyncProviderDeviceStorage sync) {
        try {
            backup(sync);
        } catch (Exception ex) {
            sync.Log(TAG, "Device Storage Backup Failed");
            ex.printStackTrace();
        }
    }

    /**
     * The list must be sorted newest first. Only the first maxbackups entries are kept. For
     * example, with maxbackups = 3 and 5 files, indices 3 and 4 are deleted. A null list or sync
     * does nothing.
     */
    private void TrimBackups(List<File> files, SyncProviderDeviceStorage sync) {
        if (files == null || sync == null) {
            return;
        }
        int maxbackups = ZenlerixApp.prefs.BackupCount().get();

        // the list only holds the older backups, the newly added one is not in it,
        // so keep maxbackups of the older ones.
        while (files.size() >= maxbackups + 1) {
            // Log before deleting, while the entry still exists in the list.
            sync.Log(TAG, "Removed " + files.get(maxbackups).getPath());
            files.get(maxbackups).delete();
            files.remove(maxbackups);
        }
    }

    /**
     * A backup is made only when the wallet's Modified setting is newer than the one in the latest
     * backup file, or when there is no backup at all.
     */
    private void backup(SyncProviderDeviceStorage sync) {
        sync.Log(TAG, "Backup Attempt for [" + sync.getWalletName() + "]");

        // check the date of the last backup file (by modification time)
        File[] files = getStorageFolder(sync.getWalletName()).listFiles();

        List<File> sortedFiles = null;
        File lastBackup = null;

        if (files != null) {
            // convert to a modifiable list so old backups can be removed from it
            sortedFiles = new LinkedList<>(Arrays.asList(files));
            // Newest first, so index 0 is the latest backup and trimming removes from the tail.
            Collections.sort(sortedFiles, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return Long.compare(o2.lastModified(), o1.lastModified());
                }
            });

            if (sortedFiles.size() > 0) {
                lastBackup = sortedFiles.get(0);
            }
        }

        // No previous backup means there is nothing to compare. sortedFiles may be null here, and
        // TrimBackups accepts that.
        if (lastBackup == null) {
            DoBackup(sync);
            TrimBackups(sortedFiles, sync);
            return;
        }

        //flag to detect corruption
        final boolean[] corrupted = {false};

        // compare dates of last Backup and Local Wallet (using the Modified on Settings)
        SQLiteDatabase walletLc = SQLiteDatabase.openDatabase(ZenlerixApp.getInstance().getDatabasePath(Wallet.getWalletNameWithExtension(sync.getWalletName())).getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY, new DatabaseErrorHandler() {
            @Override
            public void onCorruption(SQLiteDatabase dbObj) {
                sync.Log(TAG, "Corrupted Database " + dbObj.getPath());
                corrupted[0] = true;
            }
        });

        // A corrupt wallet is neither compared nor backed up.
        if (walletLc == null || corrupted[0] == true) {
            if (walletLc != null) walletLc.close();
            return;
        }

        // A missing 'lc' row leaves the value at 0.
        Cursor curClientSettings = walletLc.rawQuery("SELECT Modified FROM Settings WHERE Uid='lc'", null);
        long clientModification = 0;
        if (curClientSettings.moveToFirst()) {
            clientModification = curClientSettings.getLong(0);
        }
        curClientSettings.close();
        walletLc.close();

        // Now compare with the last backup.
        corrupted[0] = false;
        SQLiteDatabase dbLastBackup = SQLiteDatabase.openDatabase(lastBackup.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY, new DatabaseErrorHandler() {
            @Override
            public void onCorruption(SQLiteDatabase dbObj) {
                sync.Log(TAG, "Corrupted Database " + dbObj.getPath());
                corrupted[0] = true;
            }
        });

        if (dbLastBackup == null || corrupted[0] == true) {
            if (dbLastBackup != null) dbLastBackup.close();
            return;
        }

        Cursor curBackupSettings = dbLastBackup.rawQuery("SELECT Modified FROM Settings WHERE Uid='lc'", null);
        long backupModification = 0;
        if (curBackupSettings.moveToFirst()) {
            backupModification = curBackupSettings.getLong(0);
        }
        curBackupSettings.close();
        dbLastBackup.close();

        // The check is strictly greater, so equal timestamps skip the backup.
        if (clientModification > backupModification) {
            sync.Log(TAG, "Changes Detected since last backup");
            DoBackup(sync);
            TrimBackups(sortedFiles, sync);
        } else {
            sync.Log(TAG, "Backup Skipped. No changes");
        }
    }

    private void DoBackup(SyncProviderDeviceStorage sync) {
        // The folder must exist before the copy, or FileOutputStream fails.
        CreateFolder(sync.getWalletName());

        String wallet = sync.getWalletName();

        // "kk" gives hours 1–24 and Locale.UK fixes the digits, so names are stable regardless of
        // device locale.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_kk-mm-ss", Locale.UK);

        File db = ZenlerixApp.getInstance().getDatabasePath(Wallet.getWalletNameWithExtension(wallet));

        File backup = getStorageFolder(sync.getWalletName());
        sync.Log(TAG, "Backup Folder : " + backup.getAbsolutePath());

        String dt = dateFormat.format(java.util.Calendar.getInstance().getTime());
        File backupFile = new File(backup, Wallet.getWalletNameWithExtension(wallet + "_" + dt));

        // The last sync date is recorded and saved only when the copy succeeds.
        if (!copy(db, backupFile)) {
            sync.setSyncStatus(SyncProviderBase.eSyncStatus.Error);
        } else {
            sync.setSyncStatus(SyncProviderBase.eSyncStatus.LocallySynced);
            sync.setLastSyncDate(java.util.Calendar.getInstance().getTimeInMillis());
            sync.Save();
        }
        sync.Log(TAG, "Backup File : " + backupFile.getName());

        sync.Log(TAG, "Backup done for [" + wallet + "]");
    }

    /**
     * Copies the database named by the LastWallet preference into the folder of sync's wallet. The
     * fixed name "Forced" overwrites any earlier forced copy. Returns false when no copy was written.
     */
    public boolean ForceBackup(SyncProviderBase sync) {
        File db = ZenlerixApp.getInstance().getDatabasePath(Wallet.getWalletNameWithExtension(ZenlerixApp.prefs.LastWallet().get()));
        File backup = getStorageFolder(sync.getWalletName());
        File backupFile = new File(backup, Wallet.getWalletNameWithExtension("Forced"));

        // as DoBackup: the wallet's folder must exist before the copy
        CreateFolder(sync.getWalletName());
        return copy(db, backupFile);
    }

    /**
     * On any exception the partial destination file is deleted and false is returned.
     */
    public boolean copy(File src, File dst) {
        boolean ret = true;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            // A failed copy closes both streams before the partial file is deleted.
            try { if (in != null) in.close(); } catch (Exception e) { e.printStackTrace(); }
            try { if (out != null) out.close(); } catch (Exception e) { e.printStackTrace(); }
            dst.delete();
            ret = false;
        }

        return ret;
    }
}
