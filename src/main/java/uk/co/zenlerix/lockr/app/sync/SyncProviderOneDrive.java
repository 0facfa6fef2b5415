package uk.co.zenlerix.lockr.app.sync;

import uk.co.zenlerix.lockr.common.enums.eSyncType;

/**
 * Placeholder provider: every sync step does nothing, so only Finalise has any effect.
 */
public class SyncProviderOneDrive extends SyncProviderBase {
    private static final String TAG = SyncProviderOneDrive.class.getSimpleName();

    public SyncProviderOneDrive() {
        setType(eSyncType.OneDrive);
    }

    @Override public String getName() {
        return "OneDrive (" + getAccountName() + ")";
    }

    @Override public void Connect() {}
    @Override public void PrepareFolder() {}
    @Override public void checkShouldDownload() {}
    @Override public void checkShouldUpload() {}
    @Override public void DownloadData() {}
    @Override public void Sync() {}
    @Override public void UploadData() {}
    @Override public void Disconnect() {}

    @Override
    public void Finalise() {
        // Unlike the other providers, this does not call super.Finalise(). With no step able to
        // set an error, an enabled provider always ends as Complete with its last sync date moved
        // forward.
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
