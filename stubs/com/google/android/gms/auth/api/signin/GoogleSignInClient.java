// Stand-in for the Google Sign-In client (not served here): sign-in intent, silent sign-in and sign-out against the stand-in device account (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context == null ? null : context.getApplicationContext();
        this.options = options;
    }

    /**
     * There is no account picker: the device's account is signed in as the intent
     * is handed out. The caller's result (request code of its choice) is decoded with
     * GoogleSignIn.getSignedInAccountFromIntent; a null result intent (cancelled) undoes the sign-in.
     */
    public Intent getSignInIntent() {
        return GoogleSignIn.beginSignIn(context);
    }

    /** Succeeds with the signed-in account, fails with status 4 (sign-in required) otherwise. */
    public Task<GoogleSignInAccount> silentSignIn() {
        return GoogleSignIn.silentSignIn();
    }

    /** Clears the signed-in state. */
    public Task<Void> signOut() {
        return GoogleSignIn.signOut();
    }
}
