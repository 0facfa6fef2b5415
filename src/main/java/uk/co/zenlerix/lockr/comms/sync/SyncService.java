package uk.co.zenlerix.lockr.comms.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import uk.co.zenlerix.lockr.common.Log;

public class SyncService extends Service {

    private static final String TAG = "SyncService";

    // Storage for an instance of the sync adapter
    private static SyncAdapter sSyncAdapter = null;
    // Object to use as a thread-safe lock
    private static final Object sSyncAdapterLock = new Object();

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "Service Stopped");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "Service Created");

        /*
         * Create the sync adapter as a singleton.
         * Set the sync adapter as syncable
         * Disallow parallel syncs
         */
        synchronized (sSyncAdapterLock) {
            // The lock and null check make sure only one adapter is created even if onCreate runs
            // more than once.
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    /**
     * This depends on onCreate having set sSyncAdapter, which the Service lifecycle runs before
     * binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        /*
         * Get the object that allows external processes
         * to call onPerformSync(). The object is created
         * in the base class code when the SyncAdapter
         * constructors call super()
         */
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
