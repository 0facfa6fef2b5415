package uk.co.zenlerix.lockr.comms;

import android.content.Context;
import android.content.Intent;

public final class UpgradeReceiver_
    extends UpgradeReceiver
{


    /**
     * Fields are injected before delegating because the parent's onReceive uses versionChecker.
     */
    @Override
    public void onReceive(android.content.Context context, android.content.Intent intent) {
        init_(context);
        super.onReceive(context, intent);
    }

    private void init_(Context context) {
        // A fresh VersionChecker_ is created for every broadcast.
        versionChecker = VersionChecker_.getInstance_(context);
    }

}
