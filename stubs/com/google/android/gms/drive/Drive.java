// Stand-in for the Drive entry point (not served here): clients over a drive kept in a folder on this machine,
// by default <files dir>/drive-standin, or the folder given to Drive.setRoot (so app copies can share one drive).
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.io.File;

public final class Drive {
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    private Drive() {}

    /** Calls fail (status 4) when the account is null. */
    public static DriveClient getDriveClient(Context context, GoogleSignInAccount account) {
        return new DriveClient(context, account);
    }

    /** Calls fail (status 4) when the account is null. */
    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        return new DriveResourceClient(new DriveStore(context), account);
    }

    /** Puts the stand-in drive in this folder for clients made from now on (null = back to the default). */
    public static void setRoot(File folder) {
        DriveStore.setRoot(folder);
    }
}
