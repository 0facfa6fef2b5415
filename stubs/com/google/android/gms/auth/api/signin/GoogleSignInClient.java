// Stand-in for the Google Sign-In client (not served here): sign-in intent, silent sign-in and sign-out against the stand-in device account (see class a).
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
     * getSignInIntent. There is no account picker: the device's account is signed in as the intent
     * is handed out. The caller's result (request code of its choice) is decoded with
     * a.a(Intent); a null result intent (cancelled) undoes the sign-in.
     */
    public Intent a() {
        return com.google.android.gms.auth.api.signin.a.beginSignIn(context);
    }

    /** silentSignIn: succeeds with the signed-in account, fails with status 4 (sign-in required) otherwise. */
    public Task<GoogleSignInAccount> b() {
        return com.google.android.gms.auth.api.signin.a.silentSignIn();
    }

    /** signOut: clears the signed-in state. */
    public Task<Void> c() {
        return com.google.android.gms.auth.api.signin.a.signOut();
    }
}
