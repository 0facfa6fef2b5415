// Stand-in for Google Play services availability (not served here): the stand-in services are always present.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class b {
    /** The "success" result: services present and usable. */
    private static final int SUCCESS = 0;
    private static final b instance = new b();

    private b() {}

    /** getInstance. */
    public static b a() {
        return instance;
    }

    /** isGooglePlayServicesAvailable: always 0 (available) for the stand-in services. */
    public int a(Context context) {
        return SUCCESS;
    }

    /** isUserResolvableError: missing, out-of-date, disabled or updating services can be fixed by the user. */
    public boolean a(int errorCode) {
        switch (errorCode) {
            case 1:  // missing
            case 2:  // update required
            case 3:  // disabled
            case 18: // updating
                return true;
            default:
                return false;
        }
    }

    /** getErrorDialog: a plain dialog naming the error code (there is no store to send the user to). */
    public Dialog a(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services are not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
