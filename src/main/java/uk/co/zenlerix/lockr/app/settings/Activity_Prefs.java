package uk.co.zenlerix.lockr.app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.Events;
import uk.co.zenlerix.lockr.common.ITimeoutActivity;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.utils.LocaleHelper;

// Holds the master preferences, and swaps the detailed bit in.
@SuppressLint("Registered")
public class Activity_Prefs extends PreferenceActivity implements
        ITimeoutActivity {

    private static final String TAG = "Activity_Prefs";


    public Activity_Prefs() {
    }

    /**
     * Always arms the timeout hooks, since this class has no flag to turn them off.
     */
    public static void Launch(Context c) {
        Intent i = new Intent(c, Activity_Prefs_.class);
        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering on pause means password-change events are only handled while this screen
        // is in front.
        SetTimeOut();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnsetTimeOut();
        // Registers after clearing the timeout, matching the unregister in onPause.
        EventBus.getDefault().register(this);
    }

    /**
     * Wraps every page layout in the settings layout under a toolbar titled Preferences.
     */
    @Override
    public void setContentView(int layoutResID) {
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.settings, new LinearLayout(this), false);
        Toolbar tb = contentView.findViewById(R.id.toolbar);
        tb.setTitle(R.string.Preferences);
        ViewGroup contentWrapper = contentView.findViewById(R.id.content_wrapper);
        LayoutInflater.from(this).inflate(layoutResID, contentWrapper, true);
        getWindow().setContentView(contentView);
    }

    @Override
    public void UnsetTimeOut() {
        if (Wallet.Current() == null)
            return;
        Utils.UnsetTimeOut(this, TAG);
    }

    @Override
    public void SetTimeOut() {
        if (Wallet.Current() == null)
            return;
        Utils.SetTimeout(this, false, TAG);
    }

    // Logs out when the open wallet's password was changed by a sync.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SyncedPass(Events.SyncedWithPasswordChange Event) {
        if (Wallet.Current() == null)
            return;
        if (Wallet.Current().getName().equals(Event.getWalletName()))
            Utils.Logout(this, R.string.PasswordChangedOnSync);
    }
}
