// Stand-in for GoogleSignIn (not served here): the "device" holds one Google account (settable; default user@example.com / Test User) and remembers whether it is signed in, in memory.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static final String TAG = "GoogleSignIn";
    /** Action of the sign-in intent; no activity answers it. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.STANDIN_SIGN_IN";
    static final String EXTRA_EMAIL = "standin.signin.email";

    private static final int SIGN_IN_REQUIRED = 4;
    private static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount deviceAccount =
            new GoogleSignInAccount("user@example.com", "Test User", null);
    private static GoogleSignInAccount signedIn;
    /** Set while a sign-in intent is out; holds what to go back to if it is cancelled. */
    private static boolean pending;
    private static GoogleSignInAccount beforePending;

    private GoogleSignIn() {}

    // ---- settings for runs and tests ----

    /** The account the stand-in device holds and that signing in hands back; null = no account on the device. */
    public static synchronized void setDeviceAccount(GoogleSignInAccount account) {
        deviceAccount = account;
    }

    /** Signs the device account in (true) or out (false) directly, as if the user had done it earlier. */
    public static synchronized void setSignedIn(boolean value) {
        signedIn = value ? deviceAccount : null;
        pending = false;
    }

    // ---- GoogleSignIn ----

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** Null when nobody is signed in. */
    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    /**
     * A non-null result intent confirms the sign-in and gives the
     * account; a null one (cancelled) undoes a pending sign-in and fails with status 12501.
     */
    public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            if (pending) signedIn = beforePending;
            pending = false;
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign-in cancelled")));
        }
        pending = false;
        if (signedIn == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "No account on this device")));
        }
        return Tasks.forResult(signedIn);
    }

    // ---- used by GoogleSignInClient ----

    static synchronized Intent beginSignIn(Context context) {
        if (!pending) {
            beforePending = signedIn;
            pending = true;
        }
        signedIn = deviceAccount;
        Log.i(TAG, "Sign-in stand-in: " + (signedIn == null ? "no account on device" : signedIn.getEmail() + " signed in"));
        Intent intent = new Intent(ACTION_SIGN_IN);
        if (context != null) intent.setPackage(context.getPackageName());
        if (signedIn != null) intent.putExtra(EXTRA_EMAIL, signedIn.getEmail());
        return intent;
    }

    static synchronized Task<GoogleSignInAccount> silentSignIn() {
        if (signedIn != null) return Tasks.forResult(signedIn);
        return Tasks.forException(new ApiException(new Status(SIGN_IN_REQUIRED, "Sign-in required")));
    }

    static synchronized Task<Void> signOut() {
        signedIn = null;
        pending = false;
        return Tasks.forResult(null);
    }
}
