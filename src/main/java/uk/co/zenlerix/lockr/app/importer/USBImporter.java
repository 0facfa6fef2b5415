package uk.co.zenlerix.lockr.app.importer;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;

import org.androidannotations.annotations.Background;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.sync.SyncProviderDeviceStorage;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.data.Wallet;

/**
 * Finds wallet backup folders on app-specific external storage and the shared storage root, and
 * restores a chosen ".lockr" file as a new local wallet.
 */
public class USBImporter {

    /**
     * Set by the generated subclass only when its context is a ZenlerixApp; while it is null,
     * getExternalFilesFolder, getStorageRootFolder and AddAccount throw.
     */
    ZenlerixApp app;

    private File getExternalFilesFolder() {
        return app.getExternalFilesDir(null);
    }

    /**
     * Uses the parent of the public Downloads directory, which is the shared storage root, plus
     * the app's folder name.
     */
    private File getStorageRootFolder() {
        //Get the main external storage folder
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder = folder.getParentFile();
        return new File(folder, app.getString(R.string.StorageFolderName) + "/");
    }

    private boolean containsIgnoreCase(List<String> list, String soughtFor) {
        for (String current : list) {
            if (current.equalsIgnoreCase(soughtFor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the non-empty subfolders of both locations, skipping folder names that match an
     * existing wallet regardless of case. The shared location is listed only when read permission
     * is granted and storage is mounted; the same name can appear once for each location.
     */
    public List<Pair<eStorageType, String>> getWalletList() {
        //Filter out wallets we already have
        final List currentWallets = Wallet.getAllWalletNames();
        FilenameFilter justFolders = (dir, name) -> {
            File directory = new File(dir, name);
            String[] list = directory.list(null);
            return directory.isDirectory() && (list != null) && (list.length > 0) && (!containsIgnoreCase(currentWallets, name));
        };

        List<Pair<eStorageType,String>> wallets = new ArrayList<>();

        File folder = getExternalFilesFolder();
        if (folder != null ) {
            File[] list = folder.listFiles(justFolders);
            if (list != null) {
                for (File file : list) {
                    wallets.add(Pair.create(eStorageType.ExternalFiles, file.getName()));
                }
            }
        }

        folder = getStorageRootFolder();
        boolean hasPermissions = ContextCompat.checkSelfPermission(ZenlerixApp.getInstance(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (hasPermissions && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File[] list = folder.listFiles(justFolders);
            if (list != null) {
                for (File file : list) {
                    wallets.add(Pair.create(eStorageType.StorageRoot, file.getName()));
                }
            }
        }

        return wallets;
    }

    //Filter out non-backup files
    public String[] getFileList(eStorageType type, String wallet) {

        File path = type == eStorageType.ExternalFiles ? getExternalFilesFolder() : getStorageRootFolder();
        File folder = new File(path, wallet);
        return folder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The comparison ignores case, so ".LOCKR" also matches.
                return name.toLowerCase().endsWith(".lockr");
            }
        });
    }

    /**
     * True only when no local wallet by this name exists yet.
     */
    public boolean canImport(String wallet) {
        return !Wallet.Exists(wallet);
    }

    @Background
    public void Restore(eStorageType type, String wallet, String filename, ImporterCallback cb) {

        try {
            File path = type == eStorageType.ExternalFiles ? getExternalFilesFolder() : getStorageRootFolder();
            File folder = new File(path, wallet);
            File backupFile = new File(folder, filename);
            String walletPath = Wallet.getWalletNameWithExtension(wallet);
            Utils.CopyFile(backupFile, ZenlerixApp.getInstance().getDatabasePath(walletPath));

            //We have the wallet, add the account
            SyncProviderDeviceStorage provider = new SyncProviderDeviceStorage();
            provider.setUUID(UUID.randomUUID());
            provider.setAccessToken("");
            // The account email field holds the wallet file name with its extension, not an
            // address.
            provider.setAccountEmail(Wallet.getWalletNameWithExtension(wallet));
            provider.setAccountName(ZenlerixApp.getInstance().getString(R.string.DeviceStorage));
            provider.setWalletName(wallet);
            provider.setDriveFileID("");
            provider.setEnabled(true);
            provider.Save();

            cb.Finished(true,"");

        } catch (Exception e) {
            e.printStackTrace();
            cb.Finished(false, e.getMessage());
        }
    }

    private void AddAccount(String wallet) {
        SyncProviderDeviceStorage provider = new SyncProviderDeviceStorage();
        provider.setUUID(UUID.randomUUID());
        provider.setAccessToken("");
        provider.setAccountEmail(wallet);
        provider.setAccountName(app.getString(R.string.DeviceStorage));
        provider.setWalletName(wallet);
        provider.setDriveFileID("");
        provider.setEnabled(true);
        provider.Save();
    }

    public interface ImporterCallback {
        void Finished(boolean Success, String Message);
    }

    public enum eStorageType {
        ExternalFiles,
        StorageRoot
    }
}
