package uk.co.zenlerix.lockr.comms.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.app.sync.SyncManager;
import uk.co.zenlerix.lockr.common.Log;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = "SyncAdapter";

    /**
     * The int values travel in the sync Bundle under SYNCMODE. Changing a value breaks requests
     * already queued with the old number.
     */
    public enum eSyncMode {
        Force(3),
        Upload(2),
        Download(1),
        Normal(0);
        private int _value;

        eSyncMode(int value) {
            _value = value;
        }

        /**
         * Unknown values map to Normal, so this never returns null.
         */
        public static eSyncMode fromInt(int value) {
            for (eSyncMode v : values()) {
                if (v.getValue() == value) {
                    return v;
                }
            }
            return Normal;
        }

        public int getValue() {
            return _value;
        }
    }

    // This method calls the superclass constructor.
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
    }

    /*
     * Specify the code you want to run in the sync adapter. The entire
     * sync adapter runs in a background thread, so you don't have to set
     * up your own background processing.
     */
    @Override
    public void onPerformSync(
            Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {

        sync(extras);
    }

    private void sync(Bundle extras) {
        Log.v(TAG, "Syncing");

        boolean networkConnected = true;
        if (ZenlerixApp.prefs.SyncWifiOnly().get()) {
            Log.v(TAG, "Sync only when on wifi is enabled");

            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            // With the wifi-only setting, WiMAX and Ethernet also count as suitable. No active
            // network means no sync.
            networkConnected = activeNetwork != null && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX || activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET);

            if (activeNetwork != null) {
                Log.v(TAG, "Network Type " + activeNetwork.getTypeName());
            }
        }

        Log.v(TAG, "Syncing " + String.valueOf(networkConnected));

        /*
         * Sync only if the network is suitable.
         */
        if (networkConnected) {
            // Null when the request did not include a wallet name.
            String walletName = extras.getString(SyncUtils.SYNCWALLET);
            // getInt returns 0 when the key is absent, which maps to Normal.
            eSyncMode mode = eSyncMode.fromInt(extras.getInt(SyncUtils.SYNCMODE));
            if (mode == null) mode = eSyncMode.Normal;

            new SyncManager().StartSync(walletName, mode);
        } else {
            Log.v(TAG, "Sync skipped as wifi is not connected");
        }
    }
}
