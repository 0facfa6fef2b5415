package uk.co.zenlerix.lockr.app.importer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.view.View;

import com.dropbox.core.v2.files.FileMetadata;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.sync.SyncProviderBase;
import uk.co.zenlerix.lockr.common.enums.eSyncType;
import uk.co.zenlerix.lockr.comms.DropboxUtil;
import uk.co.zenlerix.lockr.comms.GoogleDriveUtil;

/**
 * Finds importable wallets for the chosen source and announces them on the event bus as
 * GotFilesEvent or GotFoldersEvent.
 */
public class ImportHelper
{

    private static final String TAG = "ImportHelper";
    public boolean sharedGoogleWallet = false;
    public String googleAccountName = "";
    /**
     * Null until GetFiles runs; ActivityWasReset reads it to decide whether a Drive choice is
     * still pending.
     */
    private ImportType _selectedType = null;
    KPSImporter clientKPS;
    USBImporter clientUSB;

    public ImportType getCurrentImportType()
    {
        return _selectedType;
    }

    public void GetFiles(FragmentActivity activity, ImportType type)
    {
        // Stored before dispatch so later callbacks know which source is in progress.
        _selectedType = type;

        // raise an event to broadcast that the files have been obtained
        switch (type)
        {
            case KPS:
                GetKPSFiles();
                break;
            case Dropbox:
                GetDropboxFiles(activity);
                break;
            case GoogleDrive:
                GetGoogleDriveFiles(activity);
                break;
            case USB:
                GetDeviceFiles();
                break;
        }

    }

    public void ActivityWasReset(View.OnClickListener event)
    {
        try
        {
            // for Dropbox it may not have finished authorising, encase that is the case this allows it to recover itself
            if (DropboxUtil.getInstance().AfterAuthenticate())
            {
                // need to obtain a list of files and raise an event
                {   List<FileMetadata> fileList = DropboxUtil.getInstance().getFileList(true);

                    List<ImportFile> files = new ArrayList<>();
                    for (FileMetadata file : fileList)
                    {
                        // Cuts the last 6 characters, the length of ".lockr", so "home.lockr" is
                        // shown as "home"; a shorter name would throw.
                        String fileName = file.getName().substring(0, file.getName().length() - 6);
                        files.add(new ImportFile(fileName, file.getId()));
                    }
                    ImportHelper.GotFilesEvent.Raise(files, ImportType.Dropbox);
                }
            }
            else if (_selectedType == ImportType.GoogleDrive && !googleAccountName.isEmpty())
            {
                // Drive account already chosen, nothing to reset
            }
            else
            {
                // The listener is called with a null view, so it must not use its argument.
                event.onClick(null);
            }

        }
        catch (Exception ex)
        {
            // Failures are only reported, so no event is raised and the UI stays waiting.
            ex.printStackTrace();
        }
    }

    private void GetKPSFiles()
    {
        List<String> kpsWallets = clientKPS.getWallets();
        List<ImportFile> files = new ArrayList<>();
        for (String walletName : kpsWallets)
        {
            // KPS wallets have no file id; an empty string is used.
            files.add(new ImportFile(walletName, ""));
        }
        ImportHelper.GotFilesEvent.Raise(files, ImportType.KPS);

    }

    private void GetDropboxFiles(Context context)
    {
        DropboxUtil.getInstance().Authenticate(context);
    }

    private void GetGoogleDriveFiles(final FragmentActivity activity)
    {
        GoogleDriveUtil.getInstance().authorise(activity);
    }

    @SuppressLint("RestrictedApi")
    public void AfterDriveAuthorised(Activity activity)
    {
        // The account name must be set before building the list, because the Drive file list is
        // keyed by this account.
        googleAccountName =   GoogleSignIn.getLastSignedInAccount(activity).getEmail();

        if (sharedGoogleWallet)
        {
            GoogleDriveUtil.getInstance().PickFile(activity);
        }
        else
        {
            BuildDriveFileList(googleAccountName);
        }

    }

    public void BuildDriveFileList(String accountEmail)
    {
        List<SyncProviderBase> enabledAccounts = SyncProviderBase.GetItems(eSyncType.GoogleDrive);
        Pair<List<Metadata>, MetadataBuffer> result = GoogleDriveUtil.getInstance().getAvailableFiles(enabledAccounts, true);

        final List<Metadata> fileList = result.first;

        List<ImportFile> files = new ArrayList<>();
        for (Metadata file : fileList)
        {
            // The name is lowercased before removing ".lockr", so "Home.LOCKR" becomes "home".
            files.add(new ImportFile(file.getTitle().toLowerCase().replace(".lockr", ""), file.getDriveId().encodeToString()));
        }
        // Frees the metadata buffer; the ImportFile values were copied out first, since buffer
        // entries must not be used once it is released.
        result.second.release();

        ImportHelper.GotFilesEvent.Raise(files, ImportType.GoogleDrive);

    }

    private void GetDeviceFiles()
    {
        List<Pair<USBImporter.eStorageType, String>> availFiles = clientUSB.getWalletList();
        List<ImportFile> files = new ArrayList<>();
        for (Pair<USBImporter.eStorageType, String> file : availFiles)
        {
            // A trailing " *" marks wallets in external app-files storage; the full Pair is kept
            // as the id so the storage type is not lost.
            String devicePath = file.second + (file.first == USBImporter.eStorageType.ExternalFiles ? " *" : "");
            files.add(new ImportFile(devicePath, file));
        }
        // Device storage raises a folders event rather than a files event, so listeners must
        // handle both.
        ImportHelper.GotFoldersEvent.Raise(files, ImportType.USB);
    }

    public class ImportFile
    {
        private String _fileName;
        private Object _fileId;

        public ImportFile(String fileName, Object fileId)
        {
            _fileName = fileName;
            _fileId = fileId;
        }

        public String getFileName()
        {
            return _fileName;
        }

        public Object getFileId()
        {
            return _fileId;
        }
    }

    public static class GotFilesEvent
    {
        private List<ImportFile> _files;
        private ImportType _importType;

        GotFilesEvent(List<ImportFile> files, ImportType importType)
        {
            _files = files;
            _importType = importType;
        }

        public List<ImportFile> getFiles()
        {
            return _files;
        }

        public ImportType getImportType()
        {
            return _importType;
        }

        public static void Raise(List<ImportFile> files, ImportType importType)
        {
            EventBus.getDefault().post(new GotFilesEvent(files, importType));
        }

    }

    public static class GotFoldersEvent
    {
        private List<ImportFile> _files;
        private ImportType _importType;

        GotFoldersEvent(List<ImportFile> files, ImportType importType)
        {
            _files = files;
            _importType = importType;
        }

        public List<ImportFile> getFiles()
        {
            return _files;
        }

        public ImportType getImportType()
        {
            return _importType;
        }

        public static void Raise(List<ImportFile> files, ImportType importType)
        {
            EventBus.getDefault().post(new GotFoldersEvent(files, importType));
        }

    }

    public enum ImportType
    {
        KPS(R.id.rdoPasswordSafe),
        Dropbox(R.id.rdoDropbox),
        GoogleDrive(R.id.rdoGoogleDrive),
        USB(R.id.rdoDeviceStorage)
        ;

        private int _radioId;

        ImportType(int radioId)
        {
            _radioId = radioId;
        }

        public int getRadioId()
        {
            return _radioId;
        }

    }

}
