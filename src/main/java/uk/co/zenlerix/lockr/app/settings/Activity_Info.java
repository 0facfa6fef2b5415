package uk.co.zenlerix.lockr.app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.Events;
import uk.co.zenlerix.lockr.common.ITimeoutActivity;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.utils.LocaleHelper;

/**
 * Preferences screen for the about and help pages; the timeout hooks fire only when the launching
 * intent asks for them.
 */
@SuppressLint("Registered")
public class Activity_Info extends PreferenceActivity implements  fragHelp.Callbacks, ITimeoutActivity
{
    private static final String TAG = "PrefsActivity1";

    /**
     * Defaults to true, so a launch without the "TimeOut" extra still arms the wallet timeout on
     * pause.
     */
    boolean TimeOut = true;

    /**
     * Opens the header list with the timeout hooks on.
     */
    public static void Launch(Context c) {
        Intent i = new Intent(c, Activity_Info_.class);
        i.putExtra("TimeOut",true);
        c.startActivity(i);
    }

    /**
     * Opens straight into the help fragment with no header list, and with the timeout hooks off.
     */
    public static void LaunchHelp(Context c){
        Intent i = new Intent(c, Activity_Info_.class);
        i.putExtra(":android:no_headers", true);
        i.putExtra(":android:show_fragment",fragHelp_.class.getName());
        i .putExtra("TimeOut",false);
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

    /**
     * Accepts every fragment name, which is what lets LaunchHelp name fragHelp_ in its extras.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps the help menu from being added twice each time the menu is
        // prepared.
        menu.clear();
        getMenuInflater().inflate(R.menu.help, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause sets the timeout and resume clears it, so the wallet is only timed while this
        // screen is not in front.
        if(TimeOut)
            SetTimeOut();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(TimeOut)
            UnsetTimeOut();
        // Rebuilds the header list on every resume.
        invalidateHeaders();
    }

    private fragHelp help = null;

    /**
     * Back goes to the help fragment first; the activity handles it only when there is no fragment
     * or the fragment returns false.
     */
    public void onBackPressed() {
        if(help == null){
            super.onBackPressed();
            return;
        }
        if(!help.onBackPressed()){
            super.onBackPressed();
            return;
        }
    }

    @Override
    public void setFragment(fragHelp f) {
        help = f;
        Toolbar tb = findViewById(R.id.toolbar);
        // Returns early when the settings layout with its toolbar has not been set yet.
        if (tb == null)
            return;
        MenuItem mnuOpen = tb.getMenu().findItem(R.id.mnuOpenInBrowser);
        if(help == null){
            tb.setTitle(R.string.About);
            mnuOpen.setVisible(false);
        }
        else{
            tb.setTitle(R.string.Manual);
            mnuOpen.setVisible(true);
        }
    }

    /**
     * Wraps every page layout inside the settings layout so it sits under a toolbar; the
     * open-in-browser item starts hidden until a help fragment is set.
     */
    @Override
    public void setContentView(int layoutResId) {
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.settings, new LinearLayout(this), false);
        Toolbar tb = contentView.findViewById(R.id.toolbar);
        tb.setTitle(R.string.About);
        tb.inflateMenu(R.menu.help);
        tb.getMenu().findItem(R.id.mnuOpenInBrowser).setVisible(false);
        tb.getMenu().findItem(R.id.mnuOpenInBrowser).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Utils.OpenBrowser(Activity_Info.this, Utils.BaseUrl + "/lockrz");
                return true;
            }
        });
        ViewGroup contentWrapper = contentView.findViewById(R.id.content_wrapper);
        LayoutInflater.from(this).inflate(layoutResId, contentWrapper, true);
        getWindow().setContentView(contentView);

    }

    @Override
    public void UnsetTimeOut() {
        // With no open wallet there is no timeout to manage.
        if(Wallet.Current() == null)
            return;
        Utils.UnsetTimeOut(this, TAG);
    }

    @Override
    public void SetTimeOut() {
        if(Wallet.Current() == null)
            return;
        Utils.SetTimeout(this, false, TAG);
    }

    @Override
    public void onHeaderClick(Header header, int position) {
        super.onHeaderClick(header, position);

        if(header.id == R.id.helpdesk) {
            Utils.OpenBrowser(this, "http://www.appmaker.example/helpdesk");
        }
        if(header.id == R.id.google_community) {
            Utils.OpenBrowser(this, "https://plus.google.com/communities/000000000000000000000");
        }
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
