package uk.co.zenlerix.lockr.app.sync;

import android.support.v4.util.Pair;

import com.dropbox.core.v2.files.FileMetadata;

import java.io.File;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.eSyncType;
import uk.co.zenlerix.lockr.comms.DropboxUtil;

/**
 * Sync provider backed by Dropbox; it works through a DropboxUtil client that only exists between
 * Connect and Disconnect.
 */
public class SyncProviderDropbox extends SyncProviderBase {
    private static final String TAG = SyncProviderDropbox.class.getSimpleName();

    private DropboxUtil clientDropbox;

    public SyncProviderDropbox() {
        setType(eSyncType.Dropbox);
    }

    @Override
    public String getName() {
        return "Dropbox (" + getAccountName() + ")";
    }

    @Override public void Connect() {
        clientDropbox = DropboxUtil.getNewInstance();

        if (getAccessToken() != null) {
            // If init fails, the client is dropped to null, so any later step that uses it before
            // a new Connect would throw. With no access token, the status is left unchanged.
            if (!clientDropbox.init(getAccessToken())) {
                setSyncStatus(eSyncStatus.Error);
                setLastError("Connection Error");
                clientDropbox = null;
                Log(TAG, "Connection Error");
            } else {
                setSyncStatus(eSyncStatus.Connected);
                Log(TAG, "Successful Connection");
            }
        }
    }

    @Override public void PrepareFolder() {
        // Not required
    }

    @Override public void checkShouldDownload() {
        // The second element of the pair is compared with the stored last-modified value, so any
        // difference from the saved value, including a first run, marks the file for download.
        String lastModifiedByDropbox = clientDropbox.getIdAndRev(
                Wallet.getWalletNameWithExtension(getWalletName())).second;
        if (getLastModified().equals(lastModifiedByDropbox)) {
            setNeedsDownload(false);
            Log(TAG, "Data unchanged: No download required");
            return;
        }
        Log(TAG, "Data changed: Download required");
        // The new value is stored only once the download succeeds (DownloadData), so a failed
        // download is tried again on the next pass.
        setNeedsDownload(true);
    }

    @Override public void checkShouldUpload() {
        // A flag that is already set is kept as it is. The checks below only ever turn the flag
        // on.
        if (isNeedsUpload()) {
            Log(TAG, "Sync changed data: Upload required");
            return;
        }

        if (getDriveFileID().equals("")) {
            Log(TAG, "New Lockr. Prepare for first upload");
            setNeedsUpload(true);
            return;
        }

        if (!clientDropbox.fileIdExists(getDriveFileID())) {
            Log(TAG, "File was removed, replace it");
            setNeedsUpload(true);
            // Clearing the ID makes the next checks treat the wallet as new and upload it again.
            setDriveFileID("");
            return;
        }

        // Upload file if its local change date differs from the last sync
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

        FileMetadata metadata = clientDropbox.Download(
                Wallet.getWalletNameWithoutExtension(getWalletName()),
                getDataExtension());

        Log(TAG, "Download status: " + (metadata == null ? "Failed" : "Success"));
        if (metadata != null) setLastModified(metadata.getRev());
        setSyncStatus(metadata == null
                ? eSyncStatus.Error
                : eSyncStatus.Downloaded);
    }

    @Override
    public void Sync() {
        _wasSynced = SyncData();
    }

    @Override
    public void UploadData() {
        String fileName = Wallet.getWalletNameWithExtension(getWalletName());
        // The file uploaded is the local sync copy, named by replacing "lockr" with "syncLocal" in
        // the wallet file name.
        File src = ZenlerixApp.getInstance().getDatabasePath(fileName.replace("lockr", "syncLocal"));

        // Upload local file to provider
        Pair<eSyncStatus, String> result = clientDropbox.Upload(src);

        setSyncStatus(result.first);
        setLastError(result.second);

        if (getSyncStatus() == eSyncStatus.Uploaded) {
        try {
            // The ID and revision are read back after the upload so that the next
            // checkShouldDownload sees no change made by this device's own upload.
            Pair<String, String> idRev = clientDropbox.getIdAndRev(fileName);
            setDriveFileID(idRev.first);
            setLastModified(idRev.second);
            setLastError("");
            Log(TAG, "Upload [" + getWalletName() + "] Complete ");
        } catch (Exception e) {
            e.printStackTrace();
            setSyncStatus(eSyncStatus.UploadError);
            setLastError(e.getMessage());
            Log(TAG, "Upload [" + getWalletName() + "] Failed " + e.getMessage());
        }}
    }

    @Override
    public void Disconnect() {
        if (clientDropbox != null) clientDropbox.Disconnect();
        clientDropbox = null;
    }

    @Override
    public void Finalise() {
        super.Finalise();

        if (!isEnabled()) return;

        setLog(log.toString());
        // Only the three error states skip the Complete status. Any other status, Connected
        // included, counts as a successful cycle and moves the last sync date forward.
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
