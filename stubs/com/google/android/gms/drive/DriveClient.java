// Stand-in for Drive's DriveClient (not served here): sync requests succeed at once (the drive is local); the file picker is an intent nobody answers.
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DriveClient {
    /** Action of the picker intent; no activity answers it. */
    public static final String ACTION_OPEN_FILE = "com.google.android.gms.drive.STANDIN_OPEN_FILE";
    private static final int SIGN_IN_REQUIRED = 4;

    private final Context context;
    private final GoogleSignInAccount account;

    DriveClient(Context context, GoogleSignInAccount account) {
        this.context = context.getApplicationContext();
        this.account = account;
    }

    /** Nothing to fetch: succeeds at once. */
    public Task<Void> requestSync() {
        if (account == null) return notSignedIn();
        return Tasks.forResult(null);
    }

    /** An IntentSender for an intent that carries nothing. */
    public Task<IntentSender> newOpenFileActivityIntentSender(OpenFileActivityOptions options) {
        if (account == null) return notSignedIn();
        try {
            Intent intent = new Intent(ACTION_OPEN_FILE).setPackage(context.getPackageName());
            PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            return Tasks.forResult(pending.getIntentSender());
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    private static <T> Task<T> notSignedIn() {
        return Tasks.forException(new ApiException(new Status(SIGN_IN_REQUIRED, "No signed-in account")));
    }
}
