package uk.co.zenlerix.lockr.comms;

import android.content.Context;
import android.support.v4.util.Pair;

import com.dropbox.core.android.Auth;
import com.dropbox.standin.LocalDropboxRequestor;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.sharing.DbxUserSharingRequests;
import com.dropbox.core.v2.users.DbxUserUsersRequests;
import com.dropbox.core.v2.users.FullAccount;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.app.sync.SyncProviderBase;
import uk.co.zenlerix.lockr.app.sync.SyncProviderDropbox;
import uk.co.zenlerix.lockr.common.Log;
import uk.co.zenlerix.lockr.common.TimeOutActivity;
import uk.co.zenlerix.lockr.common.data.Wallet;

/**
 * Holds the Dropbox client and access token for the app, one shared instance via getInstance plus
 * throwaway ones via getNewInstance; authentication state lives only in these fields.
 */
public class DropboxUtil {

    public static final String Dropbox_KEY = "YOUR_DROPBOX_APP_KEY";
    public static final String Dropbox_SECRET = "YOUR_DROPBOX_APP_SECRET";

    private static final String TAG = "DropboxUtil";

    private static DropboxUtil _instance;
    private DbxClientV2 client;
    private boolean _isAuthenticating = false;
    private String token = "";

    private DropboxUtil() {
    }

    public static DropboxUtil getInstance() {
        if (_instance == null) {
            _instance = new DropboxUtil();
        }
        return _instance;
    }

    public static DropboxUtil getNewInstance() {
        return new DropboxUtil();
    }

    public static void Dispose() {
        _instance = null;
    }

    /**
     * Clearing client first makes isAuthenticated false until AfterAuthenticate succeeds;
     * TempTimeOut is raised before leaving for the Dropbox login screen.
     */
    public void Authenticate(Context context) {
        _isAuthenticating = true;
        client = null;
        TimeOutActivity.TempTimeOut = true;
        Auth.startOAuth2Authentication(context, Dropbox_KEY);

    }

    public boolean isAuthenticating() {
        return _isAuthenticating;
    }

    public boolean isAuthenticated() {
        return client != null;
    }

    /**
     * Returns null when the account lookup fails; each call gives the provider a fresh random UUID
     * and empty wallet and file names.
     */
    public SyncProviderBase getSyncProvider() {
        FullAccount account = getAccount();
        if (account == null) return null;
        SyncProviderBase p = new SyncProviderDropbox();
        p.setUUID(UUID.randomUUID());
        p.setAccessToken(token);
        p.setAccountEmail(account.getEmail());
        p.setAccountName(account.getName().getDisplayName());
        p.setWalletName("");
        p.setDriveFileID("");
        p.setEnabled(true);
        return p;

    }

    /**
     * Meant to run when returning from the login flow; returns false if Authenticate was not
     * called first, and the flag is cleared even when no token comes back.
     */
    public boolean AfterAuthenticate() {
        if (!_isAuthenticating) return false;
        _isAuthenticating = false;
        String accessToken = Auth.getOAuth2Token();
        if (accessToken != null) {
            init(accessToken);
            return true;
        }
        return false;
    }

    public String getToken() {
        return token;
    }

    /**
     * Rebuilds the client only when none exists or the token changed; returns true only on a
     * rebuild, so an unchanged token also yields false.
     */
    public boolean init(String accessToken) {

        try {
            if (client == null || !token.equals(accessToken)) {
                DbxRequestConfig.Builder config = DbxRequestConfig.newBuilder("Lockrz").withUserLocaleFrom(Locale.getDefault());
                // Unset on a device: the library's own requestor and hosts. Set by a run: the local stand-in server.
                String standIn = System.getProperty(LocalDropboxRequestor.ROOT_SETTING);
                DbxRequestConfig requestConfig = (standIn == null ? config : config.withHttpRequestor(new LocalDropboxRequestor(new File(standIn)))).build();
                client = new DbxClientV2(requestConfig, accessToken);
                // Token is stored after the client is built, so a failed construction leaves the
                // previous token in place.
                token = accessToken;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void Disconnect() {
        client = null;
        token = "";
    }

    public DbxUserFilesRequests files() {
        return (client != null) ? client.files() : null;
    }

    public DbxUserUsersRequests users() {
        return (client != null) ? client.users() : null;
    }

    public DbxUserSharingRequests sharing() {
        return (client != null) ? client.sharing() : null;
    }

    /**
     * Also returns null when no client exists, since users() is null and the resulting exception
     * is caught.
     */
    public FullAccount getAccount() {
        try {
            return users().getCurrentAccount();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Names match case-insensitively, so two remote names differing only in case resolve to
     * whichever sorts first.
     */
    public FileMetadata getMeta(String walletName) {
        ArrayList<FileMetadata> list = getFileList(false);
        if (list == null) return null;
        for (FileMetadata file : list) {
            String name = file.getName();
            if (name.toLowerCase().equals(walletName.toLowerCase())) {
                return file;
            }
        }
        Log.w(TAG, "Metadata not found for " + walletName);
        return null;
    }

    /**
     * Unlike getMeta, a failed listing is caught and the empty pair is returned, the same as when
     * no name matches.
     */
    public Pair<String, String> getIdAndRev(String walletName) {
        try {
            ArrayList<FileMetadata> list = getFileList(false);
            for (FileMetadata file : list) {
                String name = file.getName();
                if (name.toLowerCase().equals(walletName.toLowerCase())) {
                    return new Pair<>(file.getId(), file.getRev());
                }
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return new Pair<>("", "");
    }

    public boolean fileExists(String name) {
        ArrayList<FileMetadata> list = getFileList(false);
        if (list == null) return false;
        for (Metadata metadata : list) {
            String dbName = metadata.getName();
            if (dbName.toLowerCase().equals(name.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public boolean fileIdExists(String id) {
        ArrayList<FileMetadata> list = getFileList(false);
        if(list == null) return false;
        for (FileMetadata file : list) {
            if (file.getId().equals(id)) return true;
        }
        return false;
    }

    // onlyNotLocal: only return remote wallets that have no local database file
    public ArrayList<FileMetadata> getFileList(boolean onlyNotLocal) {
        ArrayList<FileMetadata> result = new ArrayList<>();
        try {
            List<Metadata> list = files().listFolder("").getEntries();
            if (list.isEmpty()) Log.w(TAG, "File List is Empty");
            for (Metadata metadata : list) {
                if (onlyNotLocal) {
                    File localDB = ZenlerixApp.getInstance().getDatabasePath(metadata.getName());
                    boolean fileExists = localDB.exists();
                    if (metadata.getName().toLowerCase().endsWith(".lockr") && !fileExists) {
                        Log.v(TAG, "Found file (a):" + metadata.getName());
                        result.add((FileMetadata) metadata);
                    }
                } else {
                    if (metadata.getName().toLowerCase().endsWith(".lockr")) {
                        Log.v(TAG, "Found file (b):" + metadata.getName());
                        result.add((FileMetadata) metadata);
                    }
                }
            }
            Collections.sort(result, new Comparator<Metadata>() {
                @Override
                public int compare(Metadata o1, Metadata o2) {
                    String n1 = o1.getName();
                    String n2 = o2.getName();
                    return n1.compareTo(n2);
                }
            });
            return result;
        } catch (Exception ex) {
            Log.e(TAG, "GetFileList Error");
            Log.e(TAG, ex.getMessage());
            ex.printStackTrace();
            return null;
        }
    }

    public Pair<SyncProviderBase.eSyncStatus, String> Upload(File walletFile) {
        // Local names ending .syncLocal are uploaded under the .lockr name in the root folder.
        String remoteName = walletFile.getName().replace(".syncLocal", ".lockr");
        try {
            InputStream in = new FileInputStream(walletFile);
            try {
                files().uploadBuilder("/" + remoteName).withMode(WriteMode.OVERWRITE).uploadAndFinish(in);
            } finally {
                in.close();
            }
            return new Pair<>(SyncProviderBase.eSyncStatus.Uploaded, "");
        } catch (Exception ex) {
            ex.printStackTrace();
            return new Pair<>(SyncProviderBase.eSyncStatus.Error, ex.getMessage());
        }
    }

    /**
     * The remote name is always lowercased with a .lockr suffix, while the local file keeps the
     * original casing and the given extension. The local file is opened before the request, so a
     * failed download can leave it empty or partial.
     */
    public FileMetadata Download(String walletName, String localExt) {
        String localName = Wallet.getWalletNameWithoutExtension(walletName);
        File localDB = ZenlerixApp.getInstance().getDatabasePath(localName + "." + localExt);

        Log.v(TAG, "Downloading :" + localDB.getName());
        OutputStream download = null;
        try {
            download = new FileOutputStream(localDB);
            return files().download("/" + localName.toLowerCase() + ".lockr").download(download);

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.v(TAG, "Download failed");
            return null;
        } finally {
            if (download != null) {
                try {
                    download.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

}
