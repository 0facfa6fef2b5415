package uk.co.zenlerix.lockr.comms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.common.Log;
import uk.co.zenlerix.lockr.comms.sync.SyncUtils;

@EReceiver
public class UpgradeReceiver extends BroadcastReceiver {

    @Bean
    VersionChecker versionChecker;

    /**
     * Sends an analytics event and a sync and version check on each receipt; the version values
     * are fixed literals, not read from the package.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Get existing value. Used for Answers logging
        boolean boughtV1 = ZenlerixApp.billingHelper.isLicensePurchased();

        String versionName = "1.0.40";
        int versionCode = 97;

        Answers.getInstance().logCustom(new CustomEvent("Update")
                .putCustomAttribute("Purchased", String.valueOf(boughtV1))
                .putCustomAttribute("Version", versionName));

        // Send to Analytics
        ZenlerixApp.getInstance().TrackEvent("Application", "Updated To", versionName, "");

        Log.d("UpgradeReceiver",
                "Lockrz updated to " + versionName + "(" + versionCode + "). Force sync before open");

        SyncUtils.TriggerRefresh();

        // Passing true bypasses only the allowOverTrial gate; the seven-day interval still
        // applies.
        versionChecker.CheckVersion(true);
    }


}
