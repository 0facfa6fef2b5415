package uk.co.zenlerix.lockr.app.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.github.clans.fab.FloatingActionButton;

import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.zenlerix.lockr.app.importer.ActivityImporter;
import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.dialogs.AlertDialog;
import uk.co.zenlerix.lockr.app.dialogs.DialogOptions;
import uk.co.zenlerix.lockr.app.folders.ActivityFolders;
import uk.co.zenlerix.lockr.app.folders.IceUser;
import uk.co.zenlerix.lockr.app.settings.Activity_About;
import uk.co.zenlerix.lockr.app.settings.Activity_Help;
import uk.co.zenlerix.lockr.common.BaseActivity;
import uk.co.zenlerix.lockr.common.Events;
import uk.co.zenlerix.lockr.common.Log;
import uk.co.zenlerix.lockr.common.SignInHelper2;
import uk.co.zenlerix.lockr.common.UidHelper;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.billing.BillingHelper;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;
import uk.co.zenlerix.lockr.comms.VersionChecker;
import uk.co.zenlerix.lockr.comms.sync.SyncUtils;
import uk.co.zenlerix.utils.ZenlerixCoordinatorLayout;

@SuppressLint("Registered")
public class ActivityLogin extends BaseActivity
        implements dialogWalletInfo.Callbacks,
        fragLogin.Callbacks, fragNavigation.Callbacks,
        fragNewWallet.Callbacks, fragSignIn.Callbacks,
        SignInHelper2.ISignInHost {
    private static final String TAG = "ActivityLogin";
    @Extra
    String snackMessageString;
    @Extra
    int snackMessage;

	/*
     * CONTROLS
	 */
    @ViewById(R.id.root)
    ZenlerixCoordinatorLayout root;
    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    @ViewById(R.id.drawer_layout)
    DrawerLayout slidingDrawer;
    @ViewById(R.id.collapsing_toolbar)
    CollapsingToolbarLayout toolbarCollapse;
    @ViewById(R.id.backdrop)
    ImageView backdrop;
    @ViewById(R.id.appbar)
    AppBarLayout appbar;
    @ViewById(R.id.icon)
    ImageView icon;

    MenuItem mnuBugReport, mnuAbout;

    @Extra
    boolean QUIT;

    private ActionBarDrawerToggle toggle;

    /**
     * Both overloads start a fresh task and clear the old one. They always set both snack extras,
     * so a stale value never carries over.
     */
    public static void Launch(boolean quit, int snackMessage) {
        Intent intent = new Intent(ZenlerixApp.getInstance(), ActivityLogin_.class);
        // start in a new task, clearing any activities already in it
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("QUIT", quit);
        intent.putExtra("snackMessage", snackMessage);
        intent.putExtra("snackMessageString", "");
        ZenlerixApp.getInstance().startActivity(intent);
    }

    public static void Launch(boolean quit, String snackMessage) {
        Intent intent = new Intent(ZenlerixApp.getInstance(), ActivityLogin_.class);
        // start in a new task, clearing any activities already in it
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("QUIT", quit);
        intent.putExtra("snackMessage", 0);
        intent.putExtra("snackMessageString", snackMessage);
        ZenlerixApp.getInstance().startActivity(intent);
    }

    @Bean
    SignInHelper2 signInHelper;

    @Bean
    VersionChecker versionChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "Login Activity Started");

        //transparent statusbar for lollipop and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        if (!ZenlerixApp.billingHelper.isSetUp() && BillingHelper.checkPlayServices(this)) {
            ZenlerixApp.getInstance().InitBilling();
        }

        SyncUtils.CreateSyncAccount(this);

        //set dark or light theme according to prefs
        AppCompatDelegate.setDefaultNightMode(ZenlerixApp.prefs.DarkTheme().get() ?
                AppCompatDelegate.MODE_NIGHT_YES :
                AppCompatDelegate.MODE_NIGHT_NO);
        // Only on a first creation, recreate() rebuilds the activity so the night mode set above
        // is applied; the rebuilt instance has a saved state, so it does not recreate again and
        // there is no loop.
        if (savedInstanceState == null) {
            recreate();
        }
    }

    @AfterViews
    void CallAfterViews() {
        setSupportActionBar(toolbar);

        // With auto-collapse on, the header starts collapsed with its images hidden. They are
        // shown again after 1 s so that the collapse does not flash them.
        if (ZenlerixApp.prefs.AutoCollapseHeaders().get()) {
            backdrop.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);
            appbar.setExpanded(false, false);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    backdrop.setVisibility(View.VISIBLE);
                    icon.setVisibility(View.VISIBLE);
                }
            };
            backdrop.postDelayed(r, 1000);
        } else {
            // Otherwise the icon grows from scale 0 to 1 with an overshoot over 1.5 s, starting 1
            // s after the views are ready.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    icon.setScaleX(0);
                    icon.setScaleY(0);
                    icon.setVisibility(View.VISIBLE);
                    icon.animate().scaleX(1).scaleY(1).setInterpolator(new OvershootInterpolator()).setDuration(1500);
                }
            };
            icon.postDelayed(r, 1000);
        }

        // set a custom shadow that overlays the main content when the drawer opens
        slidingDrawer.setDrawerShadow(R.drawable.shadowright, GravityCompat.START);
        slidingDrawer.setDrawerShadow(R.drawable.shadow, GravityCompat.END);

        // Inject the Wallet List
        if (getNavigation() == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.leftFrame, fragNavigation_.builder().build()).commit();
        }

        // A resource id greater than 0 takes priority over the string message. The Launch
        // overloads always send 0 or "" for the one they do not use.
        if (snackMessage > 0) {
            Utils.SnackBar(findViewById(R.id.root), snackMessage);
        } else if (snackMessageString != null && !snackMessageString.isEmpty()) {
            Utils.SnackBar(findViewById(R.id.root), snackMessageString);
        }

        // The version check runs on every start. When the stored version differs, the version is
        // recorded first.
        if (!ZenlerixApp.devicePrefs.LastVersionUsed().get().equals("1.0.40")) {
            ZenlerixApp.devicePrefs.LastVersionUsed().put("1.0.40");
            versionChecker.CheckVersion(true);
        }
        else {
            versionChecker.CheckVersion(true);
        }
    }

    /**
     * The bus is only registered while the activity is resumed, so events are never handled while
     * it is paused. The isRegistered checks stop a double register or unregister.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (slidingDrawer.isDrawerOpen(GravityCompat.START) || slidingDrawer.isDrawerOpen(GravityCompat.END)) {
            slidingDrawer.closeDrawers();
        } else {
            // let the login fragment handle back first
            Fragment frag = getSupportFragmentManager().findFragmentById(R.id.centerFrame);
            // The login fragment may consume back. If it does not, super.onBackPressed() runs
            // once, below.
            if (frag instanceof fragLogin) {
                fragLogin fLogin = (fragLogin) frag;
                if (fLogin.BackPressed()) {
                    return;
                }
            }
            // prevent back button on wallet Creation if a wallet exists
            String lastwallet = ZenlerixApp.prefs.LastWallet().get();
            // From the new-wallet screen, back returns to the last opened wallet when one is
            // recorded. Otherwise it behaves normally.
            if (frag instanceof fragNewWallet && !(lastwallet.equals(""))) {
                requestOpenWallet(lastwallet);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (toggle != null)
            toggle.syncState();

        // The desktop app offer appears only once per device and only after at least one wallet
        // exists. Both buttons mark it as shown.
        if (!ZenlerixApp.devicePrefs.WindowsIntroShown().get() && Wallet.getAllWalletNames().size() > 0) {
            DialogOptions options = new DialogOptions(this);
            options.setTitle(R.string.WindowsApplication);
            options.setBody(R.string.WinAppSummary);
            options.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ZenlerixApp.devicePrefs.WindowsIntroShown().put(true);
                    dialog.dismiss();
                }
            });
            options.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ZenlerixApp.devicePrefs.WindowsIntroShown().put(true);
                    dialog.dismiss();
                    Utils.OpenBrowser(ActivityLogin.this, "http://www.vendor.example/software/lockrz/lockrz-for-windows/");
                }
            });
            AlertDialog.showDialog(this, options, "dialog_win_app");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (toggle != null)
            toggle.onConfigurationChanged(newConfig);

    }

    /**
     * After a successful import, the navigation fragment is attached synchronously, so it is
     * available when the delayed runnable refreshes it and opens the drawer.
     */
    @OnActivityResult(value = ActivityImporter.IMPORT)
    void AfterImport(int resultCode, Intent data, @OnActivityResult.Extra("LOCKR") String walletName) {
        if (resultCode == RESULT_OK) {
            // navigation fragment may not be attached yet
            if (getNavigation() == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.leftFrame, fragNavigation_.builder().build()).commit();
                // executePendingTransactions forces the commit above to run now, so
                // getNavigation() no longer returns null.
                getSupportFragmentManager().executePendingTransactions();
            }
            // The 300 ms delay gives the fragment's views time to be built before populateWallets
            // and the drawer opening.
            slidingDrawer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setNavigationReady();
                    slidingDrawer.openDrawer(GravityCompat.START);
                }
            }, 300);
        }
    }

    /**
     * Purchase results are passed on with the same request code 1001 that the billing flow uses.
     */
    @OnActivityResult(value = 1001)
    void OnPurchase(int resultCode, Intent data) {
        ZenlerixApp.billingHelper.handleActivityResult(1001, resultCode, data);
    }

    @OnActivityResult(value = SignInHelper2.RC_SIGN_IN)
    void PlayServicesResult(int resultCode, Intent data) {
        signInHelper.handleSignInResult(com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data));
    }

    @Override
    public void requestCloseDrawers() {
        slidingDrawer.closeDrawers();
    }

    @Override
    public void requestOpenWallet(String walletName) {
        // An empty name means no wallet is recorded, so the new-wallet screen is shown instead.
        if (walletName.equals("")) {
            requestNewWallet();
            return;
        }

        // commitAllowingStateLoss lets this run after state has been saved, for example from an
        // event callback. The transaction may then be lost if the activity is restored.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.centerFrame, fragLogin_.builder().walletName(walletName).build(), "fragLogin")
                .commitAllowingStateLoss();
        toolbarCollapse.setTitle(walletName);
    }

    @Override
    public void requestNewWallet() {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.centerFrame, fragNewWallet_.builder().build(), fragNewWallet.TAG)
                .commit();
    }

    /**
     * The drawer toggle is built once, on the first call. It needs the navigation fragment to be
     * attached, because it takes the fragment's FAB.
     */
    @Override
    public void setNavigationReady() {
        if (toggle == null) {
            toggle = new MyToggle(this, getNavigation().getFab(), slidingDrawer,
                    toolbar, R.string.drawer_open, R.string.drawer_close);
            // syncState is posted so that the drawer's open or closed state has settled before the
            // indicator is drawn.
            slidingDrawer.post(new Runnable() {
                @Override
                public void run() {
                    toggle.syncState();
                }
            });
            slidingDrawer.addDrawerListener(toggle);
        }
        getNavigation().populateWallets();
        setToggleVisible(getNavigation().hasWallets());
    }

    /**
     * The end drawer is always locked closed. The start drawer (the wallet list) only opens once a
     * wallet exists.
     */
    @Override
    public void setDrawerLockState() {
        slidingDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
        slidingDrawer.setDrawerLockMode((getNavigation().hasWallets() ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED), GravityCompat.START);
        setToggleVisible(getNavigation().hasWallets());
    }

    /**
     * Keeps the navigation FAB in step with the drawer: it is shown animated on open and hidden
     * without animation on close.
     */
    private static class MyToggle extends ActionBarDrawerToggle {
        FloatingActionButton fab;

        public MyToggle(Activity activity, FloatingActionButton fab, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
            this.fab = fab;
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            fab.show(true);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            fab.hide(false);
        }
    }

    /**
     * toggle must already exist (set up in setNavigationReady); a call before that throws on null.
     */
    @Override
    public void setToggleVisible(boolean visible) {
        toggle.setDrawerIndicatorEnabled(visible);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(visible);
            getSupportActionBar().setHomeButtonEnabled(visible);
        }
    }

    /**
     * Records the new wallet as the last used one before the list is refreshed. The dialog cannot
     * be cancelled, so the drawer is unlocked and opened only through OK.
     */
    @Override
    public void RefreshWallets(String walletName) {
        ZenlerixApp.prefs.LastWallet().put(walletName);
        getNavigation().populateWallets();
        DialogOptions options = new DialogOptions(this);
        options.setTitle(R.string.WalletCreated);
        options.setBody(R.string.WalletCreatedSummary);
        options.setCancelable(false);
        options.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                setDrawerLockState();
                slidingDrawer.openDrawer(GravityCompat.START);
            }
        });
        AlertDialog.showDialog(this, options, "dialog_created_lockr");
    }

    /**
     * When the startup folder setting is "1" and the login has no user, the app starts in
     * Favourites. Otherwise it opens the wallet root, passing the user id when there is one. This
     * activity is finished so back does not return to login.
     */
    @Override
    public void IsLoggedIn(String walletName, ePasswordType passwordType, IceUser user) {
        if (ZenlerixApp.prefs.StartupFolder().get().equals("1") && user == null) {
            ActivityFolders.Launch(this, walletName, UidHelper.getFavouriteRoot, null);
        } else {
            ActivityFolders.Launch(this, walletName, UidHelper.getRoot, (user == null) ? null : user.getId());
        }
        // passwordType must not be null, because toString is called on it.
        Answers.getInstance().logLogin(new LoginEvent().putMethod(
                passwordType.toString()).putSuccess(true));
        finish();
    }

    @Override
    public void PasswordChanged(boolean success) {
    }

    /**
     * The event is sticky, so the last sign-in state is delivered as soon as the activity
     * registers in onResume, even if it was posted before this activity existed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void GoogleSignIn(Events.SignedIn eventSignedIn) {
        if (!eventSignedIn.isSignedIn()) {
            // A user who bought a licence and chose never to sign in gets no sign-in prompt.
            if (ZenlerixApp.billingHelper.isLicensePurchased() && ZenlerixApp.prefs.NeverSignIn().get()) {
                return;
            }
            signInHelper.RequestSignIn(this);
        } else {
            // The owner email and name are only filled in while the device is unregistered and the
            // stored value is empty, so an existing owner is never overwritten.
            if (!ZenlerixApp.devicePrefs.Registered().get() && ZenlerixApp.prefs.LicenseOwner().get().equals("")) {
                ZenlerixApp.prefs.LicenseOwner().put(eventSignedIn.getEmailAddress());
            }
            if (!ZenlerixApp.devicePrefs.Registered().get() && ZenlerixApp.prefs.LicenseOwnerName().get().equals("")) {
                ZenlerixApp.prefs.LicenseOwnerName().put(eventSignedIn.getDisplayName());
            }
            ZenlerixApp.billingHelper.RegisterLicense();

            Crashlytics.setUserEmail(eventSignedIn.getEmailAddress());
            Crashlytics.setUserName(eventSignedIn.getDisplayName());

            Long now = Calendar.getInstance().getTimeInMillis();

            // A trial sign-in is requested again when no expiry has been stored and no licence is
            // bought, or when the stored next-show time has passed. Each time, the next-show time
            // is moved 30 minutes ahead (1000 * 60 * 30 = 1,800,000 ms), so this fires at most
            // once per half hour.
            if ((ZenlerixApp.prefs.Exp().get() == 0 && !ZenlerixApp.billingHelper.isLicensePurchased())
                    || (!ZenlerixApp.billingHelper.isLicensePurchased() && ZenlerixApp.prefs.prefLastTrialShown().get() < now)) {
                ZenlerixApp.prefs.prefLastTrialShown().put(now + (1000 * 60 * 30));
                signInHelper.RequestSignIn(this);
            }


        }
    }

    /**
     * Shows a confirmation that throws on Yes, so the crash reporter receives a report.
     */
    void DeliberateCrash() {
        DialogOptions options = new DialogOptions(this);
        options.setBody("Cause Deliberate Crash?");
        options.setTitle("Testing Only");
        options.setCancelable(true);
        options.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                throw new RuntimeException("Deliberately Crashed with Fabric");
            }
        });
        AlertDialog.showDialog(this, options, "Deliberate");
    }

    /**
     * mnuBugReport must already be bound when the menu is created. On API 16 and up it is always
     * shown; below that, only when log permission is held.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mnuBugReport.setVisible(true);
        } else
        if (Utils.hasLogPermission(this)) {
                mnuBugReport.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @OptionsItem(R.id.mnu_manual)
    void mnuManual() {
        Activity_Help.Launch(this, Utils.BaseUrl + "/lockrz", R.string.Manual);
    }

    @OptionsItem(R.id.mnu_bug_report)
    void mnuBugReport() {
        DialogOptions options = new DialogOptions(this);
        options.setTitle(R.string.BugReport);
        options.setBody(R.string.BugReportSummary);
        options.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Utils.PrepareBugReport(ActivityLogin.this);
                dialog.dismiss();
            }
        });
        options.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog.showDialog(this, options, "dialog_bug_report");
    }

    @OptionsItem(R.id.mnu_about)
    void mnuAbout() {
        Activity_About.Launch(this);
    }

    private fragNavigation getNavigation() {
        return (fragNavigation) getSupportFragmentManager().findFragmentById(R.id.leftFrame);
    }

    /**
     * When a wallet is deleted, the title is reset and the last-wallet record is cleared, so the
     * next back or open goes to wallet creation. The navigation list is then rebuilt and the
     * drawer lock recomputed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void LockrDeleted(Events.LockrDeleted eventLockrDeleted) {
        toolbarCollapse.setTitle(getString(R.string.app_name));
        ZenlerixApp.prefs.LastWallet().put("");
        getNavigation().CallAfterViews();
        setDrawerLockState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NewVersionDetected(Events.UpdateAvailableEvent eventUpdateAvailable) {
        // Any failure while showing the update snackbar is only printed, so the activity keeps
        // running.
        try {
            Utils.SnackBar(ActivityLogin.this, String.format(getString(R.string.UpdateAvailable), eventUpdateAvailable.getVersionName()), R.string.Update, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.OpenBrowser(ActivityLogin.this, "https://play.google.com/store/apps/details?id=uk.co.zenlerix.lockr");
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void BillingFailure(Events.BillingFailure eventBillingFailure) {
    }

    /**
     * Sticky, so a billing set-up that finished before onResume is still handled. Every later
     * registration delivers it again, which is why the first-run dialog is checked by its fragment
     * tag before it is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void BillingReady(Events.BillingReady eventBillingReady) {
        if (ZenlerixApp.billingHelper.isLicensePurchased() && ZenlerixApp.prefs.NeverSignIn().get()) {
            return;
        }
        // The first-run flag is only set from the dialog's Yes button. Declining closes the
        // activity, so the dialog comes back on the next start.
        if(!ZenlerixApp.devicePrefs.FirstRunDialogShown().get()) {
            // don't show the first run dialog twice
            if(getSupportFragmentManager().findFragmentByTag("dialog_firstrun")==null) {
                ShowFirstRunDialog();
            }
        }
        else {
            signInHelper.AttemptSignIn(this);
        }
    }

    private void ShowFirstRunDialog() {
        DialogOptions options = new DialogOptions(this);
        options.setTitle(R.string.Welcome);
        options.setBody(R.string.WelcomeSummary);
        options.setNeutralButton(R.string.ViewEula, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Utils.OpenBrowser(ActivityLogin.this,
                        "http://software.vendor.example/Lockrz/manual.aspx?p=EULA&f=GeneralInformation");
            }
        });
        options.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Declining the first-run terms closes the login screen.
                dialog.dismiss();
                finish();
            }
        });

        options.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                signInHelper.AttemptSignIn(ActivityLogin.this);
                // The flag is written after sign-in is started. A sign-in that ends the activity
                // early can therefore bring the dialog back.
                ZenlerixApp.devicePrefs.FirstRunDialogShown().put(true);
            }
        });
        AlertDialog.showDialog(this, options, "dialog_firstrun");
    }

}
