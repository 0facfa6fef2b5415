package uk.co.zenlerix.lockr.app.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;

import java.io.File;
import java.util.Calendar;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uk.co.zenlerix.fingerprint.Api;
import uk.co.zenlerix.lockr.BuildConfig;
import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.dialogs.AlertDialog;
import uk.co.zenlerix.lockr.app.dialogs.DialogOptions;
import uk.co.zenlerix.lockr.app.folders.IceUser;
import uk.co.zenlerix.lockr.app.folders.fragIceUsers;
import uk.co.zenlerix.lockr.app.folders.fragIceUsers_;
import uk.co.zenlerix.lockr.app.login.ui.ILoginListener;
import uk.co.zenlerix.lockr.app.login.ui.IPasswordLoginView;
import uk.co.zenlerix.lockr.app.sync.SyncProviderDeviceStorage;
import uk.co.zenlerix.lockr.common.Events;
import uk.co.zenlerix.lockr.common.Log;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.data.SyncProviderDataHelper;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;
import uk.co.zenlerix.lockr.common.enums.eSettingType;
import uk.co.zenlerix.lockr.common.fingerprint.FingerprintDatabase;
import uk.co.zenlerix.lockr.comms.sync.DeviceStorageUtil_;
import uk.co.zenlerix.utils.AndroidDatabaseManager;
import uk.co.zenlerix.utils.AndroidDatabaseManager2;

@EFragment(R.layout.frag_login)
public class fragLogin extends Fragment implements ILoginListener {

    public static final String TAG = "fragLogin";

    @FragmentArg
    String walletName;

    @FragmentArg
    ePasswordType type;

    Api prints = null;

    @ViewById
    FrameLayout loginUI;
    @ViewById
    CollapsingToolbarLayout toolbarCollapse;
    @ViewById(R.id.walletToolbar)
    Toolbar toolbar;
    @ViewById
    NestedScrollView nest;

    @ViewById
    Toolbar walletToolbar, iceToolbar, iceLoginToolbar;

    @ViewById
    ViewFlipper flipper;
    @ViewById
    TextView txtIce, waitUntil;
    @ViewById
    FrameLayout iceloginUI;
    @ViewById
    LinearLayout wait, login;
    @ViewById
    AppBarLayout appbar;
    @ViewById
    ImageView imgFingerprint;

    private IceUser singleIce;
    private Callbacks callBacks;

    public interface Callbacks {
        void IsLoggedIn(String WalletName, ePasswordType Type, IceUser iceUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void CallAfterViews() {
        SetupLogin();
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
        BackgroundExecutor.cancelAll("waitLoop", true);

        if (prints != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (prints.isListening()) {
                    prints.stopListening();
                    prints = null;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            setupForFingerprints();

        nest.setNestedScrollingEnabled(!ZenlerixApp.prefs.AutoCollapseHeaders().get());
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }


    @Override
    public void TryLogin(String walletname, String password, ePasswordType Type) {
        Log.i(TAG, "Try Login for " + walletname);

        if (Type == null) {
            Type = ePasswordType.TEXT;
        }

        if (flipper == null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return;
        }

        final IceUser iceUser = (IceUser) flipper.getTag(R.id.IceUserLogin);
        boolean isIceLogin = iceUser != null;

        if (isIceLogin) {
            password = iceUser.getAdminPassword(iceUser, password);
        }

        Wallet.LoginResult result = Wallet.AttemptLogin(walletname, password, iceUser);
        if (result.wallet == null) {
            ZenlerixApp.getInstance().TrackEvent("Login", "Login Failed");

            String ExtraMessage = isIceLogin ? iceUser.getReminder() : result.PasswordReminder;

            if (isIceLogin) {
                SetupIceLogin(iceUser);
            } else {
                SetupLogin();
            }

            Utils.SnackBar(flipper,
                    getString(R.string.IncorrectPassword) + (ExtraMessage.equals("") ? "" : "\n" + ExtraMessage));

            Answers.getInstance().logLogin(new LoginEvent()
                    .putMethod(Type.toString())
                    .putSuccess(false));
        } else {
            ZenlerixApp.getInstance().TrackEvent("Login", "Logged In " + Type.toString());

            if (iceUser != null) {
                iceUser.setModified(Calendar.getInstance().getTimeInMillis());
                iceUser.Save();
            }

            Wallet.Current().setIceLoggedIn(true);
            callBacks.IsLoggedIn(walletname, Type, iceUser);
        }
    }

    public boolean BackPressed() {
        flipper.setTag(R.id.IceUserLogin, null);

        switch (flipper.getDisplayedChild()) {
            case 0: // Login Page
                break;
            case 1: // Ice User List
                flipper.setDisplayedChild(0);
                return true;
            case 2: // Ice Login
                if (IceUser.getValidUserCount() == 1) {
                    flipper.setDisplayedChild(0);
                } else {
                    flipper.setDisplayedChild(1);
                }
                return true;
            case 3: // Corrupt
                break;
        }

        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Callbacks) {
            callBacks = (Callbacks) context;
        } else {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        callBacks = null;
    }

    @TargetApi(23)
    private void setupForFingerprints() {

        if (!FingerprintDatabase.isEnrolled(walletName)) {
            return;
        }

        try {
            prints = Api.getApi(getContext(), walletName);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        imgFingerprint.setVisibility(View.VISIBLE);

        String encryptedPassword =
                SyncProviderDataHelper.getHelper().GetSetting(SyncProviderDataHelper.eSettingType.FingerPrint, walletName, "");

        if (!prints.isListening()) {
            prints.startListening(encryptedPassword, new Api.DecryptedListener() {
                @Override
                public void onDecrypted(String result) {
                    if (result.equals("")) {
                        FingerprintDatabase.UnEnroll(walletName);
                        if (imgFingerprint != null) {
                            imgFingerprint.setVisibility(View.GONE);
                        }
                    } else {
                        TryLogin(walletName, result, type);
                    }
                }

                @Override
                public void onDecryptError(String message) {
                    try {
                        Utils.SnackBar(flipper, message);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    Utils.SnackBar(flipper, getString(R.string.FingerprintNotRecognised));
                }

                @Override
                public void onKeyInvalidated() {
                    TransitionDrawable transition = Utils.getTransitionDrawable(
                            getContext(), R.drawable.ic_fp_40px, R.drawable.empty, 1000);
                    imgFingerprint.setImageDrawable(transition);
                    SyncProviderDataHelper.getHelper().DeleteSettings(SyncProviderDataHelper.eSettingType.FingerPrint);
                    prints.resetKey();

                    Utils.getSnackBar(flipper, R.string.RedoFingerprint)
                            .setDuration(5000)
                            .show();
                }
            });
        }
    }

    private void InitMenu(boolean unlocked) {
        if (walletToolbar == null || walletToolbar.getMenu() == null) {
            return;
        }

        boolean debug = BuildConfig.BUILD_TYPE.equals("signed") || unlocked;

        walletToolbar.getMenu().clear();
        walletToolbar.inflateMenu(R.menu.wallet_toolbar);
        walletToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.mnuDeleteLockr:
                        DeleteWallet();
                        return true;
                    case R.id.mnuRestoreLockr:
                        RestoreLockr();
                        return true;
                    default:
                        return false;
                }
            }
        });

        File dbFile = ZenlerixApp.getInstance().getDatabasePath(walletName + ".backup");
        walletToolbar.getMenu().findItem(R.id.mnuRestoreLockr).setVisible(dbFile.exists());
        walletToolbar.getMenu().findItem(R.id.mnuViewData).setVisible(debug);
        walletToolbar.getMenu().findItem(R.id.mnuViewManagement).setVisible(debug);
        walletToolbar.getMenu().findItem(R.id.mnuCopyToSD).setVisible(debug);
        walletToolbar.getMenu().findItem(R.id.mnuForceCurruption).setVisible(debug);

        if (walletToolbar.getMenu().findItem(R.id.mnuViewData).isVisible()) {
            walletToolbar.getMenu().findItem(R.id.mnuViewData).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        Intent i = new Intent(getActivity(), AndroidDatabaseManager.class);
                        startActivity(i);
                        return true;
                    } catch (Exception ex) {
                        ZenlerixApp.getInstance().Toast(R.string.No);
                        return false;
                    }
                }
            });

            walletToolbar.getMenu().findItem(R.id.mnuViewManagement).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        Intent i = new Intent(getActivity(), AndroidDatabaseManager2.class);
                        startActivity(i);
                        return true;
                    } catch (Exception ex) {
                        ZenlerixApp.getInstance().Toast(R.string.No);
                        return false;
                    }
                }
            });

            walletToolbar.getMenu().findItem(R.id.mnuForceCurruption).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Wallet wallet = Wallet.OpenWallet(walletName, null, false);
                    if (wallet == null) {
                        return false;
                    } else {
                        wallet.getData().RunSql("DELETE FROM Settings");
                        wallet.Close();
                        return true;
                    }
                }
            });

            walletToolbar.getMenu().findItem(R.id.mnuCopyToSD).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    String walletName = ZenlerixApp.prefs.LastWallet().get();

                    SyncProviderDeviceStorage dev = new SyncProviderDeviceStorage();
                    dev.setUUID(UUID.randomUUID());
                    dev.setAccessToken("");
                    dev.setAccountEmail("Broken");
                    dev.setAccountName(getString(R.string.DeviceStorage));
                    dev.setWalletName(walletName);
                    dev.setDriveFileID("");
                    dev.setEnabled(true);

                    boolean done = DeviceStorageUtil_.getInstance_(getActivity()).ForceBackup(dev);

                    Utils.SnackBar(getActivity(), done ? "Backup Done" : "Backup Failed");
                    return true;
                }
            });
        }
    }

    void SetupLogin() {

        InitMenu(false);
        flipper.setTag(R.id.IceUserLogin, null);

        Wallet wallet = Wallet.OpenWallet(walletName, null, false);
        if (wallet == null) {
            flipper.setDisplayedChild(3);
            return;
        }

        // Check we're not currently in lockout mode. If we are, display a count down message
        long lockedUntil = wallet.GetSettingLong(eSettingType.LockedUntil, 0L);

        Calendar until = Calendar.getInstance();
        until.setTimeInMillis(lockedUntil);
        final Calendar now = Calendar.getInstance();

        if (now.before(until)) {
            wallet.Close();
            ForceWait(until);
            return;
        }

        wait.setVisibility(View.GONE);
        loginUI.setVisibility(View.VISIBLE);

        String value = wallet.GetSetting(eSettingType.PasswordType, "XXX");
        if (value != null && value.equals("XXX")) {
            Crashlytics.logException(new Exception("Password Type Missing"));
            value = "0";

            if (getActivity() != null) {
                if (getActivity().getSupportFragmentManager().findFragmentByTag("dialog_problem_lockr") == null) {
                    DialogOptions options = new DialogOptions(getActivity());
                    options.setTitle(R.string.Error);
                    options.setBody(R.string.DatabaseProblem2);
                    options.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog.showDialog(getActivity(), options, "dialog_problem_lockr");
                }
            }

            loginUI.removeAllViews();
            txtIce.setVisibility(View.GONE);
            InitMenu(true);
        }

        type = ePasswordType.fromInt(Integer.parseInt(value));
        if (type == null) {
            return;
        }

        // Show ICE prompt if there are any valid ICE users
        int iceCount = IceUser.getValidUserCount();
        if (iceCount > 0) {
            SpannableString content = new SpannableString(getString(R.string.LogInAsIce));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            txtIce.setText(content);

            txtIce.setVisibility(View.VISIBLE);
            txtIce.setTag(R.id.IceUserList, iceCount);
        } else {
            txtIce.setVisibility(View.GONE);
        }

        if (iceCount == 1) {
            singleIce = IceUser.getValidUsers().get(0);
        }

        // Get the correct login UI to display
        IPasswordLoginView loginView = type.getLoginUI(getActivity(), this, walletName);
        loginUI.removeAllViews();
        loginUI.addView((View) loginView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (type == ePasswordType.TEXT) {
            EditText text = ((View) loginView).findViewById(R.id.pass1);
            Utils.showKeyboard(text);
        } else {
            loginUI.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.hideKeyboard(getActivity());
                }
            }, 200);
        }

        wallet.Close();
    }

    private void RestoreLockr() {
        Wallet wallet = Wallet.OpenWallet(walletName, null, false);
        if (wallet == null) {
            return;
        }
        wallet.getData().Delete();
        wallet.Close();

        Utils.CopyFile(
                ZenlerixApp.getInstance().getDatabasePath(walletName + ".backup"),
                ZenlerixApp.getInstance().getDatabasePath(walletName + ".lockr"));

        SetupLogin();

        Utils.SnackBar(getActivity(), R.string.LockrRestored);
    }

    void ForceWait(Calendar until) {
        ZenlerixApp.getInstance().TrackEvent("Login", "Force Wait");
        wait.setVisibility(View.VISIBLE);
        loginUI.setVisibility(View.GONE);
        walletToolbar.getMenu().clear();
        txtIce.setVisibility(View.GONE);

        flipper.setDisplayedChild(0);
        doWait(until);
    }

    @Background(id = "waitLoop")
    void doWait(Calendar untill) {
        int seconds;

        do {
            seconds = (int) (untill.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / 1000;
            updateProgress(String.valueOf(seconds));

            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

        } while (seconds > 0);

        updateProgress("");
    }

    @UiThread
    void updateProgress(String message) {

        try {

            if (message.equals("")) {
                // Switch back to GUI
                SetupLogin();
                return;
            }

            message = String.format(getString(R.string.WaitUntil), message);
            waitUntil.setText(message);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void DeleteWalletNoConfirm() {
        File db = ZenlerixApp.getInstance().getDatabasePath(Wallet.getWalletNameWithExtension(walletName));

        if (db.exists()) {
            if (db.delete()) {
                ZenlerixApp.getInstance().TrackEvent("Login", "Delete Lockr");
                SyncProviderDataHelper.getHelper().DeleteSettings(walletName);
                FingerprintDatabase.UnEnroll(walletName);
                ZenlerixApp.prefs.LastWallet().put("");
                Events.LockrDeleted.Raise();
            }
        }
    }

    private void DeleteWallet() {
        if (getActivity() == null) {
            return;
        }

        if (getActivity().getSupportFragmentManager().findFragmentByTag("dialog_delete_lockr") != null) {
            return;
        }

        DialogOptions options = new DialogOptions(getActivity());
        options.setTitle(R.string.DeleteLockr);
        options.setBody(R.string.DeleteLockrSummary);

        options.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DeleteWalletNoConfirm();
            }
        });

        options.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog.showDialog(getActivity(), options, "dialog_delete_lockr");
    }

    // ICE STUFF follows


    // Only called if there are ICE users
    @Click(R.id.txtIce)
    void LogInAsIce() {
        int numberOfUsers = (Integer) txtIce.getTag(R.id.IceUserList);

        if (numberOfUsers == 1) {
            SetupIceLogin(singleIce);
        } else {
            ShowIceList();
        }
    }

    private void ShowIceList() {
        iceToolbar.setTitle(R.string.IceUsers);
        iceToolbar.setSubtitle(R.string.WhoAreYou);
        iceToolbar.setNavigationIcon
                (VectorDrawableCompat.create(getResources(), R.drawable.icv_keyboard_arrow_left_36dp, null));
        iceToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flipper.setDisplayedChild(0);
            }
        });

        fragIceUsers iceUsersFrag = (fragIceUsers) getChildFragmentManager().findFragmentById(R.id.centerFrame);
        if (iceUsersFrag == null) {
            iceUsersFrag = fragIceUsers_.builder().walletName(walletName).build();
        }

        getChildFragmentManager().beginTransaction().replace(R.id.centerFrame, iceUsersFrag).commit();

        flipper.setDisplayedChild(1);
    }

    @Subscribe
    public void IceUserClicked(fragIceUsers.IceUserClicked event) {
        SetupIceLogin(event.getClickedUser());
    }

    private void SetupIceLogin(final IceUser user) {
        flipper.setTag(R.id.IceUserLogin, user);

        iceLoginToolbar.setTitle(user.getName());
        iceLoginToolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.icv_keyboard_arrow_left_36dp, null));
        iceLoginToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int size = (Integer) txtIce.getTag(R.id.IceUserList);

                flipper.setTag(R.id.IceUserLogin, null);
                flipper.setDisplayedChild((size == 1 ? 0 : 1));
            }
        });

        // See if Ice Login is currently Locked out
        final Wallet wallet = Wallet.OpenWallet(walletName, null, false);
        if (wallet != null) {
            long lockedUntil = Long.parseLong(wallet.GetSetting(eSettingType.LockedUntil, "0"));

            Calendar until = Calendar.getInstance();
            until.setTimeInMillis(lockedUntil);
            final Calendar now = Calendar.getInstance();

            if (now.before(until)) {
                wallet.Close();
                ForceWait(until);
                return;
            }
        } else {
            flipper.setDisplayedChild(3);
            return;
        }

        IPasswordLoginView loginView = user.getType().getLoginUI(getActivity(), this, walletName);
        iceloginUI.removeAllViews();
        iceloginUI.addView((View) loginView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (user.getType() == ePasswordType.TEXT) {
            EditText text = ((View) loginView).findViewById(R.id.pass1);
            Utils.showKeyboard(text);
        } else {
            iceloginUI.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.hideKeyboard(getActivity());
                }
            }, 200);
        }
        wallet.Close();

        if (flipper.getDisplayedChild() != 2) {
            flipper.setDisplayedChild(2);
        }
    }
}
