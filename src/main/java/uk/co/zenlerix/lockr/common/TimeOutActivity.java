package uk.co.zenlerix.lockr.common;

import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.data.Wallet;

public abstract class TimeOutActivity extends BaseActivity implements ITimeoutActivity {
    private static final String TAG = "TimeoutActivity";

    public static boolean TempTimeOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The grace-period alarm is armed on every pause and cancelled again in onResume, so only
        // leaving the app lets it fire.
        SetTimeOut();
        // Unregisters from the event bus while paused; the registration is made again in onResume.
        EventBus.getDefault().unregister(this);

        // log out when the screen has been turned off
        if (ZenlerixApp.prefs.prefScreenOffLock().get()) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (pm != null) {
                boolean isScreenOn;
                // isInteractive exists from API 20; older devices fall back to the deprecated
                // isScreenOn.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
                    isScreenOn = pm.isInteractive();
                else
                    //noinspection deprecation
                    isScreenOn = pm.isScreenOn();
                // Pausing because the screen went off logs out at once instead of waiting for the
                // grace period.
                if (!isScreenOn) {
                    Utils.Logout(this, "");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnsetTimeOut();
        EventBus.getDefault().register(this);
    }

    @Override
    public void UnsetTimeOut() {
        // With no open wallet there is nothing to lock, so no alarm is touched.
        if (Wallet.Current() == null) return;

        Utils.UnsetTimeOut(this, TAG);
        // A temporary timeout covers a single pause only; resuming resets it so the next pause
        // uses the normal grace period.
        TempTimeOut = false;
    }

    @Override
    public void SetTimeOut() {
        if (Wallet.Current() == null) return;
        Utils.SetTimeout(this, TempTimeOut, TAG);
    }


    /**
     * Delivered on the main thread because it finishes the activity and opens the login screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SyncedPass(Events.SyncedWithPasswordChange event) {
        if (Wallet.Current() != null && Wallet.Current().getName().equals(event.getWalletName())) {
            // kick to login with a msg
            Utils.Logout(this, R.string.PasswordChangedOnSync);
        }
    }
}
