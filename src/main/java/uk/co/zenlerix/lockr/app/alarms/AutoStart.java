package uk.co.zenlerix.lockr.app.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import uk.co.zenlerix.lockr.common.Log;

/**
 * Alarms are cleared when the device restarts, so each wallet's next alarm is set up again from
 * the stored rows.
 */
public class AutoStart extends BroadcastReceiver {
    private static final String TAG = AutoStart.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "Setting up alarms");
        AlarmHelper.ResetAllAlarms();
    }
}
