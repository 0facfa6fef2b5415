package uk.co.zenlerix.lockr.app.sync;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.app.alarms.AlarmHelper;
import uk.co.zenlerix.lockr.common.Events;
import uk.co.zenlerix.lockr.common.Log;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.data.WalletDataHelper;
import uk.co.zenlerix.lockr.common.enums.eSyncType;
import uk.co.zenlerix.lockr.comms.sync.SyncAdapter;

public class SyncManager {

    private static final String TAG = "SyncManager";

    /**
     * A null or empty walletName syncs every wallet in turn. Each wallet gets its own full pass
     * through StartSyncInternal.
     */
    public void StartSync(String walletName, SyncAdapter.eSyncMode syncMode){

        //If a Wallet name was not supplied then process all wallets.

        if ((walletName==null)||(walletName.isEmpty())){

            List<String> allWallets = Wallet.getAllWalletNames();
            for (String wallet : allWallets){
                StartSyncInternal(wallet,syncMode);
            }

        }else{

            StartSyncInternal(walletName,syncMode);

        }

    }

    /**
     * Runs the full sync workflow for one wallet. Each step loops over every provider before the
     * next step starts, and providers in the Error status are skipped from Connect onwards.
     */
    private void StartSyncInternal(String walletName,SyncAdapter.eSyncMode syncMode){

        List<SyncProviderBase> syncProviders = SyncProviderBase.GetItems(walletName);
        Log.d(TAG,"Sync Started for "+walletName+" with Provider Count ="+syncProviders.size());

        Map<String, Boolean> uploadedWallets = new HashMap<>();

        // Leftover temp files are removed first so that the new mirror is the only ".syncLocal"
        // file. This also removes temp files belonging to other wallets.
        DeleteAnyOldSyncFiles();

        //Copy the wallet database to a sync mirror file

        File databaseFile = ZenlerixApp.getInstance()
                .getDatabasePath(Wallet.getWalletNameWithExtension(walletName));

        File syncMirror = ZenlerixApp.getInstance()
                .getDatabasePath(walletName + ".syncLocal");

        // Providers work on this copy rather than the live database. FinaliseSync later swaps it
        // in only if a provider uploaded, or in Download mode if a provider merged downloaded data.
        Utils.CopyFile(databaseFile,syncMirror);
        Log.d(TAG,"Created Sync mirror "+syncMirror.toString());

        //
        // Traditional Sync workflow implemented here
        //

        for (SyncProviderBase provider : syncProviders) {

            if (provider.isEnabled()) {

                Log.d(TAG, "Reset " + provider.toString());

                provider.Reset();

            }

        }

        for (SyncProviderBase provider : syncProviders) {

            if ((provider.isEnabled())&&(provider.getSyncStatus() != SyncProviderBase.eSyncStatus.Error)) {

                Log.d(TAG, "Connecting ");

                provider.Connect();

                // Blocks for as long as the provider stays Idle after Connect, polling once a
                // second. There is no timeout. An interrupt (the sync is cancelled) stops the wait:
                // the provider is put in the Error status and the thread keeps its interrupt.
                while (provider.getSyncStatus() == SyncProviderBase.eSyncStatus.Idle) {

                    Log.d(TAG, "Connecting... ");

                    try {

                        Thread.sleep(1000);

                    } catch (InterruptedException e) {

                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        provider.setSyncStatus(SyncProviderBase.eSyncStatus.Error);

                    }

                }

            }

        }

        for (SyncProviderBase provider : syncProviders) {

            if ((provider.isEnabled())&&(provider.getSyncStatus() != SyncProviderBase.eSyncStatus.Error)) {

                Log.d(TAG, "Prepare Folder " + provider.toString());

                provider.PrepareFolder();

            }

        }

        for (SyncProviderBase provider : syncProviders) {

            if ((provider.isEnabled())&&(provider.getSyncStatus() != SyncProviderBase.eSyncStatus.Error)) {

                Log.d(TAG, "Check if Download Required " + provider.toString());

                provider.checkShouldDownload();

            }

        }

        // In Download mode the forced download also runs for providers in the Error status. No
        // mode other than Download or Normal downloads anything here.
        switch (syncMode) {

            case Download:

                //Force an Download of all providers

                for (SyncProviderBase provider : syncProviders) {

                    // This may overwrite local so take care
                    if (provider.isEnabled()) {

                        provider.Log(TAG, "Forced Download for" + provider.getType());

                        provider.DownloadData();

                    }

                }

                break;

            case Normal:

                for (SyncProviderBase provider : syncProviders) {

                    if ((provider.isEnabled())&&(provider.getSyncStatus() != SyncProviderBase.eSyncStatus.Error)) {

                        Log.d(TAG, "Download Data " + provider.toString());

                        provider.DownloadData();

                        Log.d(TAG, "Download Status " + provider.getSyncStatus().toString());

                    }

                }

                break;

        }

        for (SyncProviderBase provider : syncProviders) {

            // A provider whose download failed is left out of Sync as well as providers in the
            // Error status.
            if ((provider.isEnabled())&&
                    (provider.getSyncStatus() != SyncProviderBase.eSyncStatus.Error)&&
                        (provider.getSyncStatus() != SyncProviderBase.eSyncStatus.DownloadError)) {

                Log.d(TAG, "Sync " + provider.toString());

                provider.Sync();

            }

        }

        for (SyncProviderBase provider : syncProviders) {

            if (provider.isEnabled()) {

                for (SyncProviderBase source : syncProviders) {

                    // The single & still evaluates both sides. DeviceStorage sources never trigger
                    // uploads. If any other enabled source reports isWasSynced, every enabled
                    // provider is flagged for upload, so the "no remote changes" branch is never
                    // reached.
                    if ((source.getType() != eSyncType.DeviceStorage)&(source.isEnabled())&&(source.isWasSynced())) {

                        if (source.isWasSynced()) {

                            provider.setNeedsUpload(true);

                            provider.Log(TAG, " * " + source.getName() + " had remote changes");

                        }else{

                            provider.Log(TAG, " * " + source.getName() + " had no remote changes");

                        }

                    }

                }

            }

        }

        for (SyncProviderBase provider : syncProviders) {

            if ((provider.isEnabled())&&
                    (provider.getSyncStatus() != SyncProviderBase.eSyncStatus.Error)) {

                // Providers already flagged by the previous step skip their own check.
                if (!provider.isNeedsUpload()) {

                    provider.checkShouldUpload();

                }

            }

        }

        switch (syncMode) {

            case Download:

                // Nothing is uploaded, but merged downloaded data must still reach the live database
                for (SyncProviderBase provider : syncProviders) {
                    if ((provider.isEnabled())&&(provider.isWasSynced())) {
                        uploadedWallets.put(walletName,true);
                    }
                }

                break;

            case Upload:

                //Force an Upload of all providers

                for (SyncProviderBase provider : syncProviders) {

                    // This may overwrite remote so take care. A provider in the Error status has no
                    // connection to upload through (its client may be missing), so it is left out.
                    if ((provider.isEnabled())&&(provider.getSyncStatus() != SyncProviderBase.eSyncStatus.Error)) {

                        provider.Log(TAG, "Forced Upload for" + provider.getType());

                        provider.UploadData();

                        // Only an Uploaded status marks the provider as uploaded. The wallet is
                        // still recorded as uploaded after any attempt, and that record alone
                        // decides whether FinaliseSync swaps the mirror in.
                        if (provider.getSyncStatus()==SyncProviderBase.eSyncStatus.Uploaded){
                            provider.setUploaded(true);
                        }
                        uploadedWallets.put(walletName,true);
                    }

                }

                break;

            case Normal:

                for (SyncProviderBase provider : syncProviders) {

                    if ((provider.isEnabled())&&
                            (provider.getSyncStatus() != SyncProviderBase.eSyncStatus.Error)&&
                                (provider.isNeedsUpload())) {

                        //Has been flagged as needing an upload

                        Log.d(TAG, "Upload " + provider.toString());
                        provider.UploadData();
                        if (provider.getSyncStatus()==SyncProviderBase.eSyncStatus.Uploaded){
                            provider.setUploaded(true);
                        }
                        uploadedWallets.put(walletName,true);

                    }

                }

                break;
        }

        // Disconnect and Finalise also run for providers in the Error status.
        for (SyncProviderBase provider : syncProviders) {

            if ((provider.isEnabled())) {

                Log.d(TAG, "Disconnect " + provider.toString());

                provider.Disconnect();

            }

        }

        for (SyncProviderBase provider : syncProviders) {

            if ((provider.isEnabled())) {

                Log.d(TAG, "Finalising " + provider.toString());

                provider.Finalise();

            }

        }

        Log.d(TAG, "Finalising " + walletName);
        FinaliseSync(walletName,uploadedWallets.containsKey(walletName));

        // Alarms are reset once each wallet's sync has finished.
        AlarmHelper.ResetAllAlarms();
    }

    /**
     * Applies the result of a sync to the live database. Without an upload (or, in Download mode,
     * merged data) the mirror is simply discarded. Otherwise, a mirror that passes IsFileOk
     * replaces the database and the old database is kept as the ".backup" file.
     */
    private void FinaliseSync(String walletName,boolean isUpload) {

        File syncFile = ZenlerixApp.getInstance()
                .getDatabasePath(walletName + ".syncLocal");

        // No mirror means there is nothing to apply. The cleanup and the DataSynced event below
        // are then skipped as well.
        if (!syncFile.exists()){
            return;
        }

        if (!isUpload){

            Log.v(TAG,"Backup not required for "+walletName);
            syncFile.delete();
            return;

        }else{

            File databaseFile = ZenlerixApp.getInstance()
                    .getDatabasePath(Wallet.getWalletNameWithExtension(walletName));

            // The password is read before Close so the wallet can be reopened after the files have
            // been swapped. If no wallet loaded, password stays null and nothing is reopened.
            String password = null;
            Wallet loadedWallet = Wallet.getWallet(walletName);
            if (loadedWallet != null) {
                password = loadedWallet.getEnc().getPassword();
                // This closes Wallet.Current(), not the loadedWallet found above. The two are
                // assumed to be the same wallet while the database file is renamed underneath it.
                Wallet.Current().Close();
            }

            File backupFile = ZenlerixApp.getInstance()
                    .getDatabasePath(walletName + ".backup");

            //Delete any existing backup file
            if (backupFile.exists()) {
                // A backup that cannot be deleted is only logged. The later renameTo onto it may
                // then fail, and the swap still goes ahead.
                if (!backupFile.delete()) {
                    Log.v(TAG, "Backup could not be deleted");
                }
            }

            //Don't want to rename the file unless we are sure it's got data in it
            if (IsFileOk(syncFile,walletName)){

                //Rename the file so it becomes a backup
                if (!databaseFile.renameTo(backupFile)) {
                    Log.v(TAG, "Database could not be backed up");
                } else {
                    Log.v(TAG, "Database backup created " + backupFile.toString());
                }

                // This runs even when the backup rename failed, so the mirror may be renamed onto
                // a database file that still exists.
                if (!syncFile.renameTo(databaseFile)) {
                    Log.v(TAG, "Sync mirror rename failure");
                } else {
                    Log.v(TAG, "Sync mirror renamed and ready for use");
                }

            }

            if (password!=null) {

                Wallet.OpenWallet(walletName, password, true);

            }

        }

        // Clears every sync temp file left in the database folder, including any mirror that
        // failed the sanity check.
        DeleteAnyOldSyncFiles();

        Events.DataSynced.Raise(walletName);

    }

    private boolean IsFileOk(File syncFile,String walletName){

        // Any non-empty message from SanityCheck counts as a failure. An empty message means the
        // mirror is usable.
        if (!WalletDataHelper.SanityCheck(syncFile.getAbsolutePath()).getMessage().isEmpty()) {

            Notify("Sanity Check Failed");

            Crashlytics.logException(new Exception("Sanity Check Failed"));

            return false;
        }

        return true;

    }

    private void DeleteAnyOldSyncFiles() {

        // The database path of a dummy name is built only to find its parent folder, where all
        // sync temp files are kept.
        File temploc = ZenlerixApp.getInstance()
                .getDatabasePath("daz");

        File tempdir = temploc.getParentFile();

        File[] filesToDelete = tempdir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".syncLocal") ||
                        name.endsWith(".syncRemote");
            }
        });

        // listFiles returns null if the folder cannot be listed, so this loop would then throw.
        for (File f : filesToDelete) {

            Log.d(TAG, "Removing Temp File :" + f.toString());

            if (!f.delete()) {

                Log.e(TAG, "Can't remove " + f.getAbsolutePath());
            }

        }

    }

    private void Notify(String message){

    }

}
