package uk.co.zenlerix.lockr.app.folders;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.login.dialogWalletInfo;
import uk.co.zenlerix.lockr.common.TimeOutActivity;

/**
 * Screen for ICE users, with the toolbar subtitle set once views are bound.
 */
public class ActivityIce
    extends TimeOutActivity
    implements dialogWalletInfo.Callbacks
{

    private static final String TAG = "ActivityIce";

    public static void Launch(Activity activity) {
        Intent intent = new Intent(activity, ActivityIce_.class);
        // Started for result with 100, which ActivityFolders_ handles by calling SyncComplete.
        activity.startActivityForResult(intent, 100);
    }

    Toolbar toolbar;

    //region Life Cycle

    void CallAfterViews()
    {
        // toolbar must already be bound when this runs, otherwise it throws NullPointerException.
        toolbar.setSubtitle(R.string.IceUsers);
        setSupportActionBar(toolbar);
    }

    @Override
    public void RefreshWallets(String newWallet) { }

    @Override
    public void PasswordChanged(boolean forceLogin)
    { ZenlerixApp.getInstance().Toast("ICE PASSCHANGE"); }

    //endregion
}
