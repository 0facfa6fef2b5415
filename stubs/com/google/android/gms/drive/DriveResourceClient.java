// Stand-in for Drive's DriveResourceClient (not served here): files, folders, metadata and contents in the stand-in drive folder; every call returns an already-completed Task.
package com.google.android.gms.drive;

import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DriveResourceClient {
    private static final String TAG = "DriveStandIn";
    private static final int SIGN_IN_REQUIRED = 4;

    private final DriveStore store;
    private final GoogleSignInAccount account;

    DriveResourceClient(DriveStore store, GoogleSignInAccount account) {
        this.store = store;
        this.account = account;
    }

    public Task<DriveFolder> getRootFolder() {
        return run(new Op<DriveFolder>() {
            @Override
            public DriveFolder call() throws ApiException {
                return store.rootFolder().asDriveFolder();
            }
        });
    }

    public Task<DriveFolder> createFolder(final DriveFolder parent, final MetadataChangeSet changes) {
        return run(new Op<DriveFolder>() {
            @Override
            public DriveFolder call() throws ApiException {
                return store.createFolder(idOf(parent), changes).asDriveFolder();
            }
        });
    }

    /** Searches every item in the drive (the root folder itself excluded). */
    public Task<MetadataBuffer> query(final Query query) {
        return run(new Op<MetadataBuffer>() {
            @Override
            public MetadataBuffer call() throws ApiException {
                return store.query(query);
            }
        });
    }

    /** Fails with an ApiException (status 1502) when the item does not exist. */
    public Task<Metadata> getMetadata(final DriveResource resource) {
        return run(new Op<Metadata>() {
            @Override
            public Metadata call() throws ApiException {
                return store.metadata(idOf(resource));
            }
        });
    }

    /** Accepted; the stand-in sends no change events. */
    public Task<Void> addChangeSubscription(final DriveFile file) {
        return run(new Op<Void>() {
            @Override
            public Void call() throws ApiException {
                store.metadata(idOf(file));
                return null;
            }
        });
    }

    public Task<Boolean> removeChangeSubscription(final DriveFile file) {
        return run(new Op<Boolean>() {
            @Override
            public Boolean call() {
                return Boolean.TRUE;
            }
        });
    }

    /** New, empty contents to write and then pass to createFile. */
    public Task<DriveContents> createContents() {
        return run(new Op<DriveContents>() {
            @Override
            public DriveContents call() throws ApiException {
                return store.newContents();
            }
        });
    }

    /** Stores the written contents as a new file in the folder. */
    public Task<DriveFile> createFile(final DriveFolder folder, final MetadataChangeSet changes, final DriveContents contents) {
        return run(new Op<DriveFile>() {
            @Override
            public DriveFile call() throws ApiException {
                return store.createFile(idOf(folder), changes, contents).asDriveFile();
            }
        });
    }

    /** With DriveFile.MODE_READ_ONLY or DriveFile.MODE_WRITE_ONLY. */
    public Task<DriveContents> openFile(final DriveFile file, final int mode) {
        return run(new Op<DriveContents>() {
            @Override
            public DriveContents call() throws ApiException {
                return store.open(idOf(file), mode);
            }
        });
    }

    /** Replaces the file's contents, applies the changes and updates the modified date. */
    public Task<Void> commitContents(final DriveContents contents, final MetadataChangeSet changes) {
        return run(new Op<Void>() {
            @Override
            public Void call() throws ApiException {
                store.commit(contents, changes);
                return null;
            }
        });
    }

    private static DriveId idOf(DriveResource resource) throws ApiException {
        if (resource == null || resource.getDriveId() == null) throw DriveStore.fail(DriveStore.BAD_REQUEST, "No drive item given");
        return resource.getDriveId();
    }

    private interface Op<T> {
        T call() throws ApiException;
    }

    private <T> Task<T> run(Op<T> op) {
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_REQUIRED, "No signed-in account")));
        }
        try {
            return Tasks.forResult(op.call());
        } catch (ApiException e) {
            Log.w(TAG, e.getMessage());
            return Tasks.forException(e);
        } catch (RuntimeException e) {
            Log.w(TAG, "Drive stand-in call failed", e);
            return Tasks.forException(e);
        }
    }
}
