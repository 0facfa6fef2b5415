package uk.co.zenlerix.lockr.app.sync;

import android.support.annotation.NonNull;

import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.eSyncType;
import uk.co.zenlerix.lockr.comms.GoogleDriveUtil;

/**
 * Sync provider backed by Google Drive. The folder is found or created lazily, and the file ID
 * stays empty until the first upload.
 */
public class SyncProviderGoogleDrive extends SyncProviderBase {

    private static final String TAG = SyncProviderGoogleDrive.class.getSimpleName();

    private DriveId folder = null;
    private GoogleDriveUtil clientDrive;
    private String remoteStatus = "";

    public SyncProviderGoogleDrive() {
        setType(eSyncType.GoogleDrive);
    }

    @Override
    public String getName() {
        return "Google Drive (" + getAccountEmail() + ")";
    }

    @Override public void Connect() {
        clientDrive = GoogleDriveUtil.getNewInstance();
        // Connecting is asynchronous. The status only becomes Connected after both authorise and
        // requestSync report back, and the requestSync result is not checked.
        clientDrive.authorise(ZenlerixApp.getInstance(), getAccountEmail(), new GoogleDriveUtil.OnConnectionCallback() {
            @Override
            public void ConnectionComplete(boolean success) {
                if (success) {
                    clientDrive.requestSync(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            setSyncStatus(eSyncStatus.Connected);
                            Log(TAG, "Successful Connection");
                        }
                    });
                } else {
                    setLastError(ZenlerixApp.getInstance().getString(R.string.ConnectionSuspended));
                    setSyncStatus(eSyncStatus.Error);
                }
            }
        });
    }

    @Override public void PrepareFolder() {
        // An empty file ID means this provider has never uploaded, so a folder is needed. When the
        // ID is set, folder can stay null.
        if (getDriveFileID().equals("")) {
            // First sync, lets prepare a Folder
            Log(TAG, "First Sync for this provider");

            folder = clientDrive.getDefaultFolder();

            if (folder == null) {
                folder = clientDrive.createDefaultFolder();

                if (folder == null) {
                    setLastError(ZenlerixApp.getInstance().getString(R.string.ErrorCreatingFolder));
                    setSyncStatus(eSyncStatus.Error);
                    Log(TAG, "Error creating storage folder");
                }
            } else {
                // This branch is reached when an existing default folder was found, not one that
                // was just created.
                Log(TAG, "Folder created " + folder.toString());
            }
        }
    }

    @Override public void checkShouldDownload() {
        // Unlike Dropbox, there is no remote ID to check yet, so the first sync never downloads.
        if (getDriveFileID().equals("")) {
            setNeedsDownload(false);
            Log(TAG, "First Sync. Nothing to download  : " + toString());
            return;
        }

        String status = clientDrive.getStatus(getDriveFileID());
        // The status string from the drive is used as the change marker. It is saved only once the
        // download succeeds (DownloadData), so a failed download is tried again on the next sync.
        if (getLastModified().equals(status)) {
            setNeedsDownload(false);
            Log(TAG, "Data unchanged: No download required");
        } else {
            Log(TAG, "Data changed: Download required");
            remoteStatus = status;
            setNeedsDownload(true);
        }
    }

    @Override public void checkShouldUpload() {
        if (isNeedsUpload()) {
            Log(TAG, "Sync changed data: Upload required");
            return;
        }

        if (getDriveFileID().equals("")) {
            Log(TAG, "New Lockr. Prepare for first upload " + toString());
            setNeedsUpload(true);
            return;
        }

        if (!clientDrive.fileExists(getDriveFileID())) {
            Log(TAG, "File was removed, replace it");
            setNeedsUpload(true);
            // Clearing the ID sends UploadData down the first-time path, which creates a new file.
            setDriveFileID("");
            return;
        }

        // We upload the file if its local change date differs from the last sync.
        if (getLocalChangedDate(false) != getLastSyncDate()) {
            setNeedsUpload(true);
            Log(TAG, "Local changes detected: Upload required");
        } else {
            Log(TAG, "Data unchanged: No upload required");
        }
    }

    @Override
    public void DownloadData() {
        if (!isNeedsDownload()) return;

        if (getDriveFileID().equals("")) return;

        Log(TAG, "Downloading file");

        String fileName = Wallet.getWalletNameWithExtension(getWalletName());
        boolean result = clientDrive.downloadWallet(fileName, this);

        if (result == false) {
            setLastError("Download Error");
            setSyncStatus(eSyncStatus.Error);
        } else {
            setLastModified(remoteStatus);
            setSyncStatus(eSyncStatus.Downloaded);
        }
    }

    @Override
    public void Sync() {
        _wasSynced = SyncData();
    }

    @Override
    public void UploadData() {
        if (getDriveFileID().equals("")) {
            // Folder lookup is repeated here because PrepareFolder may not have run, or may have
            // failed. The second ID test is always true inside this branch.
            if (folder == null && getDriveFileID().equals("")) {
                folder = clientDrive.getDefaultFolder();
                if (folder == null) {
                    folder = clientDrive.createDefaultFolder();
                    if (folder == null) {
                        setLastError(ZenlerixApp.getInstance().getString(R.string.ErrorCreatingFolder));
                        setSyncStatus(eSyncStatus.Error);
                        Log(TAG, "Error Creating Storage Folder");
                    }
                }
            }

            String fileName = Wallet.getWalletNameWithExtension(getWalletName());
            // If no folder could be obtained, folder is still null when it is passed here.
            DriveFile outcome = clientDrive.uploadWalletForFirstTime(fileName, folder);
            if (outcome != null) {
                setSyncStatus(eSyncStatus.Uploaded);
                // The new file's ID is stored so that later uploads overwrite this file instead of
                // creating another one.
                setDriveFileID(outcome.getDriveId().encodeToString());
                Log(TAG, "Uploaded [" + getWalletName() + "] for First Time Complete");
            } else {
                setSyncStatus(eSyncStatus.Error);
                setLastError("Upload first time error");
                Log(TAG, "Upload Wallet First Time Failed " + getWalletName());
            }
        } else {
            // Upload local file to provider
            String fileName = Wallet.getWalletNameWithExtension(getWalletName());
            boolean outcome = clientDrive.uploadWallet(fileName, getDriveFileID());
            if (outcome == true) {
                setSyncStatus(eSyncStatus.Uploaded);
                Log(TAG, "Upload [" + getWalletName() + "] Complete ");
            } else {
                setSyncStatus(eSyncStatus.Error);
                setLastError("Upload Failed");
                Log(TAG, "Upload [" + getWalletName() + "] Failed");
            }
        }
    }

    @Override
    public void Disconnect() {
        // The client is only dropped here; no disconnect call is made on it.
        clientDrive = null;
    }

    @Override
    public void Finalise() {
        super.Finalise();

        if (!isEnabled()) return;

        setLog(log.toString());
        if (getSyncStatus() == eSyncStatus.Error ||
                getSyncStatus() == eSyncStatus.DownloadError ||
                getSyncStatus() == eSyncStatus.UploadError) {
            // Do nothing
        } else {
            // Successful Sync cycle
            setSyncStatus(eSyncStatus.Complete);
            setLastSyncDate(getLocalChangedDate(true));
        }

        Save();
    }

}
