package uk.co.zenlerix.lockr.comms.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.common.Log;

/**
 * Static helper methods for working with the sync framework.
 */
public class SyncUtils {
    /**
     * addPeriodicSync takes its period in seconds.
     */
    private static final long SYNC_FREQUENCY = 60 * 60L;  // 1 hour (in seconds)
    private static final String TAG = "SyncUtils";
    public static final String CONTENT_AUTHORITY = "uk.co.zenlerix.lockr";
    public static final String ACCOUNT_TYPE = "uk.co.zenlerix.lockr.account";
    public static final String SYNCWALLET = "SYNCWALLET";
    public static final String SYNCMODE = "SYNCMODE";
    public static final int SYNC_NOW_REQUEST = 100;

    /**
     * Create an entry for this application in the system account list, if it isn't already there.
     *
     * @param context Context
     */
    public static void CreateSyncAccount(Context context) {
        boolean newAccount = false;
        boolean setupComplete = ZenlerixApp.devicePrefs.SyncAccountCreated().get();

        // Create account, if it's missing. (Either first run, or user has deleted account.)
        Account account = AuthenticatorService.GetAccount(ACCOUNT_TYPE);
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // Returns false when the account already exists, so the sync settings below are applied
        // only on creation.
        if (accountManager.addAccountExplicitly(account, null, null)) {
            // Inform the system that this account supports sync
            ContentResolver.setIsSyncable(account, CONTENT_AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, CONTENT_AUTHORITY, true);

            // Recommend a schedule for automatic synchronization. The system may modify this based
            // on other scheduled syncs and network utilization.
            ContentResolver.addPeriodicSync(
                    account,
                    CONTENT_AUTHORITY,
                    new Bundle(),
                    SYNC_FREQUENCY);
            newAccount = true;
        }

        // Record that the sync account has been set up.
        if (newAccount || !setupComplete) {
            ZenlerixApp.devicePrefs.SyncAccountCreated().put(true);
        }
    }

    public static void TriggerRefresh() {
        Log.v(TAG, "Sync Requested");
        Bundle b = new Bundle();
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        // The Normal mode is sent explicitly, though an absent key would decode to Normal as well.
        b.putInt(SYNCMODE, SyncAdapter.eSyncMode.Normal.getValue());

        ContentResolver.requestSync(
                AuthenticatorService.GetAccount(ACCOUNT_TYPE),
                SyncUtils.CONTENT_AUTHORITY,
                b);
    }

    public static void TriggerRefresh(String walletName, SyncAdapter.eSyncMode mode) {
        Log.v(TAG, "Sync Requested");
        Bundle b = new Bundle();
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        b.putInt(SYNCMODE, mode.getValue());

        // An empty name is left out of the Bundle, so the adapter receives null. A null walletName
        // throws here.
        if (!walletName.equals("")) {
            b.putString(SYNCWALLET, walletName);
        }

        ContentResolver.requestSync(
                AuthenticatorService.GetAccount(ACCOUNT_TYPE),
                SyncUtils.CONTENT_AUTHORITY,
                b);
    }
}
