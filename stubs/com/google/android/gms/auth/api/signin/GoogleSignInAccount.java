// Stand-in for a Google Sign-In account (not served here): e-mail, display name and photo of the device's one account.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String email;
    private final String displayName;
    private final Uri photoUrl;

    /** Makes an account for the stand-in device (see GoogleSignIn.setDeviceAccount). */
    public GoogleSignInAccount(String email, String displayName, Uri photoUrl) {
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GoogleSignInAccount && email != null
                && email.equalsIgnoreCase(((GoogleSignInAccount) o).email);
    }

    @Override
    public int hashCode() {
        return email == null ? 0 : email.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{" + email + ", " + displayName + "}";
    }
}
