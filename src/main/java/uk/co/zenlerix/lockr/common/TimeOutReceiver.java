package uk.co.zenlerix.lockr.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.comms.sync.SyncUtils;

public class TimeOutReceiver extends BroadcastReceiver {
    private static final String TAG = TimeOutReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Fired by the alarm set in Utils.SetTimeout when the grace period ends; it resets the
        // wallet state and asks for a sync refresh.
        Log.v(TAG, "Auto Log Out");
        Wallet.Initialise();
        SyncUtils.TriggerRefresh();
    }
}
