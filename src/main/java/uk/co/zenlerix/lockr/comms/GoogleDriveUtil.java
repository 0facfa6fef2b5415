package uk.co.zenlerix.lockr.comms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.OpenFileActivityOptions;
import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.android.gms.drive.query.Filter;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.drive.query.SortableField;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.sync.SyncProviderBase;
import uk.co.zenlerix.lockr.common.data.Wallet;

@SuppressLint("RestrictedApi")
public class GoogleDriveUtil {
    /**
     * These request codes must stay distinct. The calling activity tells sign-in, picker and
     * resolution results apart by them.
     */
    public final static int REQUEST_CHOOSE_ACCOUNT = 100;
    public final static int REQUEST_SIGN_IN = 99;
    public final static int REQUEST_CODE_RESOLUTION = 101;
    public final static int REQUEST_CODE_OPENER = 102;
    public final static int REQUEST_CODE_CREATOR = 103;
    public final static int RESOLVE_CONNECTION_REQUEST_CODE = 104;
    private final static String TAG = "GoogleDriveUtil";
    private final static String MimeType = "application/vnd.zenlerix.Lockrz";
    private DriveClient driveClient;
    private DriveResourceClient driveResourceClient;
    private GoogleSignInClient client;
    private static GoogleDriveUtil _instance;

    private GoogleDriveUtil() {}

    public static GoogleDriveUtil getInstance() {
        // The instance is created lazily on first use. After Dispose, the next call builds a fresh
        // object with no Drive clients set.
        if (_instance == null) _instance = new GoogleDriveUtil();
        return _instance;
    }

    /**
     * This object is separate from the shared instance and has no Drive clients until one of the
     * authorise or ensureClient methods runs on it.
     */
    public static GoogleDriveUtil getNewInstance() {
        return new GoogleDriveUtil();
    }

    public static void Dispose(){
        _instance = null;
    }


    /**
     * The sign-in screen is started after client.signOut() completes, whether or not that task
     * succeeded. Its result comes back under REQUEST_SIGN_IN and should be passed to
     * handleAuthoriseSignInIntent.
     */
    public void authorise(final Activity activity) {
        client = GoogleSignIn.getClient(activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(Drive.SCOPE_FILE)
                        .requestEmail()
                        .build());
        client
                .signOut()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        activity.startActivityForResult(client.getSignInIntent(), REQUEST_SIGN_IN);
                    }
                });
    }

    public interface OnConnectionCallback {
        void ConnectionComplete(boolean status);
    }

    /**
     * The callback is called exactly once. It gets true only after both Drive clients have been
     * rebuilt for the account.
     */
    public void authorise(final Context context, String serverClientID, final OnConnectionCallback callback) {
        client = GoogleSignIn.getClient(context,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(Drive.SCOPE_FILE)
                        .requestIdToken(serverClientID)
                        .build());


        client
                .silentSignIn()
                .addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            GoogleSignInAccount googleSignInAccount = task.getResult();
                            driveClient = Drive.getDriveClient(context, googleSignInAccount);
                            driveResourceClient = Drive.getDriveResourceClient(context, googleSignInAccount);
                            callback.ConnectionComplete(true);
                        } else {
                            callback.ConnectionComplete(false);
                        }
                    }

                });
    }

    /**
     * The clients are rebuilt from the last signed-in account only when one of them is missing.
     * Existing clients are kept even if the account has changed.
     */
    public void ensureClient(Context context) {
        if (driveClient == null || driveResourceClient == null) {
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
            driveClient = Drive.getDriveClient(context, googleSignInAccount);
            driveResourceClient = Drive.getDriveResourceClient(context, googleSignInAccount);
        }
    }


    /**
     * Nothing happens unless the result is RESULT_OK. With no signed-in account, the clients stay
     * as they were and no sync is requested.
     */
    public void handleAuthoriseSignInIntent(Context context, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Log.i(TAG, "Signed in successfully.");
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
            if (googleSignInAccount == null) {
                return;
            }
            driveClient = Drive.getDriveClient(context, googleSignInAccount);
            driveResourceClient = Drive.getDriveResourceClient(context, googleSignInAccount);
            // A sync is requested straight after new clients are built, so fresh Drive state is
            // fetched for the new account.
            requestSync();
        }
    }

    //region create / get storage folder
    public DriveId createDefaultFolder() {
        Task<DriveFolder> rootFolderTask = driveResourceClient.getRootFolder();
        Task<DriveFolder> createFolderTask = rootFolderTask.continueWithTask(
                new Continuation<DriveFolder, Task<DriveFolder>>() {
                    @Override
                    public Task<DriveFolder> then(@NonNull Task<DriveFolder> task) {
                        DriveFolder parent = task.getResult();
                        MetadataChangeSet changeset = new MetadataChangeSet.Builder()
                                .setTitle(ZenlerixApp.getInstance().getString(R.string.StorageFolderName))
                                .setMimeType("application/vnd.google-apps.folder")
                                .build();
                        return driveResourceClient.createFolder(parent, changeset);
                    }
                });

        try {
            DriveFolder driveFolder = Tasks.await(createFolderTask);
            if (driveFolder == null)
                return null;

            return driveFolder.getDriveId();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public DriveId getDefaultFolder() {
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.MIME_TYPE, "application/vnd.google-apps.folder"))
                .addFilter(Filters.eq(SearchableField.TITLE, ZenlerixApp.getInstance().getString(R.string.StorageFolderName)))
                .addFilter(Filters.eq(SearchableField.TRASHED, Boolean.FALSE))
                .build();

        Task<MetadataBuffer> queryTask = driveResourceClient.query(query);
        try {
            MetadataBuffer buffer = Tasks.await(queryTask);
            // Without a match, null tells the caller that no storage folder is known yet.
            if (buffer.getCount() > 0) {
                Metadata m = buffer.get(0);
                // Only the first match is considered. Any further folders with the same name are
                // ignored. If that folder is trashed, null is returned even when other matches exist.
                if(!m.isTrashed()) {
                    return m.getDriveId();
                }
                else {
                    buffer.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean fileExists(String driveFileID){
        try {
            // A malformed ID string and a failed lookup both count as "not present" here.
            DriveId driveId = DriveId.decodeFromString(driveFileID);
            DriveFile driveFile = driveId.asDriveFile();
            return Tasks.await(driveResourceClient.getMetadata(driveFile)) != null;

        } catch (Exception e) {
            return false;
        }
    }

    //endregion

    public Pair<List<Metadata>, MetadataBuffer> getAvailableFiles(List<SyncProviderBase> syncProviders, boolean hideWalletFiles) {

        SortOrder sortOrder = new SortOrder.Builder()
                .addSortAscending(SortableField.TITLE)
                .addSortDescending(SortableField.MODIFIED_DATE).build();

        Query query = new Query.Builder()
                .addFilter(Filters.and(
                        Filters.contains(SearchableField.MIME_TYPE, "vnd.zenlerix.lockrz"),
                        Filters.contains(SearchableField.TITLE, ".lockr"),
                        Filters.eq(SearchableField.TRASHED, Boolean.FALSE))
                )
                .setSortOrder(sortOrder)
                .build();

        List<String> walletNames = Wallet.getAllWalletNames();

        Task<MetadataBuffer> queryTask = driveResourceClient.query(query);
        // This stays null when the query throws. The loop below is then skipped rather than
        // failing.
        MetadataBuffer mdb = null;
        try {
            mdb = Tasks.await(queryTask);
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<Metadata> retval = new ArrayList<>();

        if (mdb != null) {
            for (int i = 0; i < mdb.getCount(); i++) {
                Metadata m = mdb.get(i);
                Log.v(TAG, "Found Drive File :" + m.getTitle());
                boolean inUse = false;

                // A file linked to any provider is left out of the result, so the same Drive file
                // is never offered twice.
                for (SyncProviderBase provider : syncProviders) {
                    String fileId = provider.getDriveFileID();
                    // Providers with an empty file ID are skipped. A null ID would throw here, so
                    // providers must return "" rather than null.
                    if (!fileId.equals("") && m.getDriveId().equals(DriveId.decodeFromString(fileId))) {
                        inUse = true;
                        break;
                    }
                }

                if (hideWalletFiles) {
                    for (String walletName : walletNames)
                    {
                        // The match ignores case and drops ".lockr" from the Drive title. For
                        // example, title "Home.LOCKR" becomes "home" and hides a wallet named
                        // "HOME". Once a file is flagged, later names never clear the flag.
                        if ( walletName.toLowerCase().equals(m.getTitle().toLowerCase().replace(".lockr","")))
                        {
                            inUse = true;
                        }
                    }
                }

                if (!inUse) {
                    retval.add(m);
                }
            }
        }

        // The list and the buffer are returned together because each Metadata entry was read from
        // that buffer. If the query failed, the buffer is null and the list is empty.
        return new Pair<>(retval, mdb);
    }

    //region Change Subscriptions and Push Syncing (Delta)

    public void requestSync() {
        // Failures here are logged and swallowed, so a sync request never throws to the caller.
        try {
            driveClient.requestSync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestSync(OnCompleteListener listener) {
        try {
            driveClient.requestSync().addOnCompleteListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each subscribe call should be paired with unsubscribe on the same ID so that change events
     * stop when no longer wanted.
     */
    public void subscribe(DriveId fileId){
        DriveFile driveFile = fileId.asDriveFile();
        driveResourceClient.addChangeSubscription(driveFile);
        Log.i(TAG, "Change Subscription to " + fileId.encodeToString());
    }

    public void unsubscribe(DriveId fileId){
        DriveFile driveFile = fileId.asDriveFile();
        driveResourceClient.removeChangeSubscription(driveFile);
        Log.i(TAG, "Change Subscription removed " + fileId.encodeToString());
    }

    //endregion

    //region File up/down/picking

    private boolean copyFromInput(InputStream is, String walletName, SyncProviderBase provider) {
        try {
            // Every "lockr" in the name is replaced, not just the extension. For example,
            // "home.lockr" with data extension "db" becomes "home.db" in the database directory.
            File local = ZenlerixApp.getInstance().getDatabasePath(walletName.replace("lockr", provider.getDataExtension()));
            Log.v(TAG,"Downloaded to : " + local.getAbsolutePath());
            OutputStream os = new FileOutputStream(local);
            return copyStream(os, is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            try { is.close(); } catch (IOException ignored) { }
            return false;
        }
    }

    private boolean copyStream(OutputStream os, InputStream is) {
        byte[] bufferBytes = new byte[512];
        int length;
        try {
            // Copying ends when read returns -1. The buffer is 512 bytes, so a 2,000 byte file
            // takes four reads, the last of 464 bytes.
            while ((length = is.read(bufferBytes)) != -1) {
                os.write(bufferBytes, 0, length);
            }
            // Both streams are closed here, so callers must not reuse them after this call.
            os.close();
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy closes both streams as well.
            try { os.close(); } catch (IOException ignored) { }
            try { is.close(); } catch (IOException ignored) { }
            return false;
        }
        return true;
    }

    private boolean copyToOutput(OutputStream os, String fileName) {
        InputStream is;
        try {
            // The upload source is the local sync copy. "home.lockr" is read from "home.syncLocal"
            // in the database directory, and every "lockr" in the name is replaced.
            File local = ZenlerixApp.getInstance().getDatabasePath(fileName.replace("lockr", "syncLocal"));
            is = new FileInputStream(local);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            try { os.close(); } catch (IOException ignored) { }
            return false;
        }
        return copyStream(os, is);
    }

    public String getFilename(DriveId fileId){
        try {
            DriveFile driveFile = fileId.asDriveFile();
            Metadata metadata = Tasks.await(driveResourceClient.getMetadata(driveFile));
            // Null is returned both when the lookup fails and when it yields no metadata.
            if  ( metadata != null ) return metadata.getTitle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public DriveFile uploadWalletForFirstTime(String walletName, DriveId driveID){
        try {
            Log.v(TAG,"Uploading ["  + walletName + "] Wallet for first time ");
            DriveFolder parentFolder = driveID.asDriveFolder();
            CustomPropertyKey appNameKey = new CustomPropertyKey("AppName",0);
            CustomPropertyKey appVersionKey = new CustomPropertyKey("CreatedByAppVersion",0);

            String appVersion = "1.0.40";

            MetadataChangeSet changeset = new MetadataChangeSet.Builder()
                    .setCustomProperty(appNameKey, "Lockrz by Example Developer")
                    .setCustomProperty(appVersionKey, appVersion)
                    .setDescription(ZenlerixApp.getInstance().getString(R.string.DatabaseCreatedBy) + "\n" + Build.MANUFACTURER.toUpperCase() + " " + Build.MODEL)
                    .setTitle(walletName)
                    .setMimeType(MimeType)
                    .build();

            Task<DriveContents> createContentsTask = driveResourceClient.createContents();
            // The contents are filled from the local sync copy before the file is created. The
            // same contents object is then passed to the create call. Without a readable local
            // copy no file is created.
            if (!copyToOutput(Tasks.await(createContentsTask).getOutputStream(), walletName)) return null;
            Task<DriveFile> createFileTask = driveResourceClient.createFile(parentFolder, changeset, createContentsTask.getResult());
            return Tasks.await(createFileTask);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean uploadWallet(String walletName, String driveFileID){
        Log.d(TAG,"Uploading Wallet [" + walletName + "]");
        DriveFile driveFile = DriveId.decodeFromString(driveFileID).asDriveFile();
        Task<DriveContents> openTask = driveResourceClient.openFile(driveFile, DriveFile.MODE_WRITE_ONLY);
        try {
            DriveContents contents = Tasks.await(openTask);
            // Without a readable local copy nothing is committed, so the Drive file keeps its data.
            if (!copyToOutput(contents.getOutputStream(), walletName)) return false;
            CustomPropertyKey appVersionKey = new CustomPropertyKey("LastSavedByAppVersion",0);
            MetadataChangeSet changeset = new MetadataChangeSet.Builder()
                    .setCustomProperty(appVersionKey, "1.0.40")
                    .build();
            // The version property is written in the same commit as the new contents.
            Task<Void> commitTask = driveResourceClient.commitContents(contents, changeset);
            Tasks.await(commitTask);
            // The result reflects the commit task's own state after it was handed to Tasks.await.
            return commitTask.isSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean downloadWallet(String walletName, SyncProviderBase provider){
        Log.v(TAG, "Downloading Wallet [" + walletName + "] " + provider.getAccountEmail());
        DriveFile driveFile = DriveId.decodeFromString(provider.getDriveFileID()).asDriveFile();
        Task<DriveContents> openTask = driveResourceClient.openFile(driveFile, DriveFile.MODE_READ_ONLY);
        try {
            Tasks.await(openTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The exception above is only logged. Success is judged from the task state, so a failed
        // open falls through to the error log and false.
        if ( openTask.isSuccessful() ) {
            // True is returned once the open succeeded and the contents were written locally.
            if (!copyFromInput(openTask.getResult().getInputStream(), walletName, provider)) return false;
            Log.v(TAG, "Downloaded Wallet [" + walletName + "]");
            return true;
        }
        else {
            // This text is logged when the task failed without recording an exception.
            String error = "No Exception";
            if ( openTask.getException() != null )
                error = openTask.getException().getMessage();

            Log.e(TAG,"Downloading Wallet Error [" + walletName + "] - " + error);
        }
        return false;
    }

    public void PickFile(final Activity context) {
        // Show only non-trashed wallet files (by MIME type and ".lockr" in the title).
        Filter filter = Filters.and(
                Filters.contains(SearchableField.MIME_TYPE, "vnd.zenlerix.lockrz"),
                Filters.contains(SearchableField.TITLE, ".lockr"),
                Filters.eq(SearchableField.TRASHED, Boolean.FALSE));

        // The picker uses the same filter as getAvailableFiles, so both offer the same set of
        // wallet files.
        OpenFileActivityOptions openOptions = new OpenFileActivityOptions.Builder()
                .setActivityTitle(context.getString(R.string.ChooseDatabase))
                .setSelectionFilter(filter)
                .build();

        Task<IntentSender> tsk = driveClient
                .newOpenFileActivityIntentSender(openOptions);

        // The picker's result is delivered to the activity's onActivityResult under
        // REQUEST_CODE_OPENER. A failure to send it is only logged.
        tsk.addOnSuccessListener(new OnSuccessListener<IntentSender>() {
            @Override
            public void onSuccess(IntentSender intentSender) {
                try {
                    context.startIntentSenderForResult(intentSender, REQUEST_CODE_OPENER, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    Log.e(TAG,"Unable to send pickfile intent",e);
                }
            }
        });
    }

    public String getStatus(String driveFileId){
        DriveFile file = DriveId.decodeFromString(driveFileId).asDriveFile();
        Task<Metadata> metadataTask = driveResourceClient.getMetadata(file);

        try {
            Tasks.await(metadataTask);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ( metadataTask.isSuccessful() ){
            // The status is the string form of the file's modified date. An empty string means the
            // metadata could not be read.
            return metadataTask.getResult().getModifiedDate().toString();
        }

        return "";
    }
    //endregion
}
