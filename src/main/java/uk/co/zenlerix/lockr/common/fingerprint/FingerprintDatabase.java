package uk.co.zenlerix.lockr.common.fingerprint;

import android.content.Context;
import android.os.Build;

import uk.co.zenlerix.fingerprint.Api;
import uk.co.zenlerix.lockr.common.Log;
import uk.co.zenlerix.lockr.common.data.SyncProviderDataHelper;
import uk.co.zenlerix.lockr.common.data.SyncProviderDataHelper.eSettingType;

/**
 * Which wallets open with a fingerprint. The record is the wallet's encrypted password, kept in the
 * FingerPrint setting under the wallet's name (written by AuthenticationDialog, read by fragLogin).
 */
public class FingerprintDatabase {
    private static final String TAG = "FingerprintDatabase";

    /**
     * Completes an enrolment after AuthenticationDialog has stored the encrypted password. If
     * nothing was stored, the wallet's fingerprint key is dropped so no half enrolment is left.
     */
    public static void enroll(Context context, String walletName) {
        if (isEnrolled(walletName)) {
            Log.d(TAG, "Fingerprint enrolled for " + walletName);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Api.getApi(context, walletName).resetKey();
            } catch (Exception e) {
                Log.e(TAG, "Could not drop key " + e.getMessage());
            }
        }
    }

    public static boolean isEnrolled(String walletName) {
        return !SyncProviderDataHelper.getHelper().GetSetting(eSettingType.FingerPrint, walletName, "").isEmpty();
    }

    public static void UnEnroll(String walletName) {
        SyncProviderDataHelper.getHelper().DeleteSetting(eSettingType.FingerPrint, walletName);
    }
}
