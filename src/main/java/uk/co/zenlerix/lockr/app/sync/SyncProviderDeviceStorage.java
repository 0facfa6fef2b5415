package uk.co.zenlerix.lockr.app.sync;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.enums.eSyncType;
import uk.co.zenlerix.lockr.comms.sync.DeviceStorageUtil;
import uk.co.zenlerix.lockr.comms.sync.DeviceStorageUtil_;

/**
 * Local backup destination. No network is used, it is always marked for download and upload, and
 * DownloadData does no transfer.
 */
public class SyncProviderDeviceStorage extends SyncProviderBase
{
    private static final String TAG = SyncProviderDeviceStorage.class.getSimpleName();

    private DeviceStorageUtil deviceStorage;

    public SyncProviderDeviceStorage()
    {
        setType(eSyncType.DeviceStorage);
    }

    /**
     * Device storage connect
     */
    @Override
    public void Connect()
    {
        deviceStorage = DeviceStorageUtil_.getInstance_(ZenlerixApp.getInstance());

        setSyncStatus(eSyncStatus.Connected);
    }

    @Override
    public void PrepareFolder()
    {
        // CreateFolder requires Connect to have run first, otherwise deviceStorage is null.
        if(!deviceStorage.CreateFolder(getWalletName()))
        {
            setLastError(ZenlerixApp.getInstance().getString(R.string.ErrorCreatingFolder));
            setSyncStatus(eSyncStatus.Error);

            Log(TAG, "Error creating folder");
        }
    }

    /**
     * Device storage always downloads
     */
    @Override
    public void checkShouldDownload()
    {
        setNeedsDownload(true);
    }

    /**
     * Device storage always uploads
     */
    @Override
    public void checkShouldUpload()
    {
        setNeedsUpload(true);
    }

    @Override
    public void DownloadData()
    {
        setSyncStatus(eSyncStatus.Downloaded);
    }

    /**
     * Backs the wallet up to device storage
     */
    @Override
    public void UploadData()
    {
        deviceStorage.Backup(this);
        setSyncStatus(eSyncStatus.BackedUp);
    }

    @Override
    public void Disconnect()
    {
        deviceStorage = null;
    }

    @Override
    public String getName()
    {
        return "Device Storage";
    }

    @Override
    public void Finalise()
    {
        // The base method returns early when disabled. The check is repeated here so the save
        // below is also skipped.
        super.Finalise();

        if(!isEnabled())
            return;

        setLog(log.toString());

        // The local change date is recorded as the last sync date only when none of the error
        // statuses were set. A failed run keeps the previous date.
        if(getSyncStatus() != eSyncStatus.Error
                && getSyncStatus() != eSyncStatus.DownloadError
                && getSyncStatus() != eSyncStatus.UploadError)
        {
            setLastSyncDate(getLocalChangedDate(true));
        }

        Save();
    }

    @Override
    public void Sync()
    {
    }
}
