package uk.co.zenlerix.lockr.app.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import java.util.UUID;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.folders.IceUser;
import uk.co.zenlerix.lockr.app.login.ui.IPasswordListener;
import uk.co.zenlerix.lockr.app.login.ui.IPasswordView;
import uk.co.zenlerix.lockr.common.PasswordChanger;
import uk.co.zenlerix.lockr.common.PasswordChanger_;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;
import uk.co.zenlerix.lockr.common.enums.eSettingType;

/**
 * Wallet details and password dialog, in three uses:
 * <ul>
 * <li>new wallet (show(act, false)): name, password type, reminder, sample data, then the
 * password view of the type; Wallet.Create, then Callbacks.RefreshWallets(name).</li>
 * <li>change the master password of the open wallet (show(act, true)): the current password is
 * checked, then PasswordChanger_ re-encrypts the wallet in the background;
 * Callbacks.PasswordChanged(success).</li>
 * <li>an ICE user changes their own password (show(act, true, true, iceUser)): the current ICE
 * password must unlock the wallet password (IceUser.getAdminPassword), then
 * IceUser.ChangePassword; Callbacks.PasswordChanged(success).</li>
 * </ul>
 * The flipper pages are 0 details, 1 the new password (ePasswordType.getUI), 2 busy.
 */
public class dialogWalletInfo extends AppCompatDialogFragment implements IPasswordListener {

    private static final String TAG = "dialog_wallet_info";
    private static final String ARG_CHANGE_PASSWORD = "changePassword";
    private static final String ARG_ICE = "ice";
    private static final String ARG_ICE_USER = "iceUser";

    private static final int PAGE_DETAILS = 0;
    private static final int PAGE_PASSWORD = 1;
    private static final int PAGE_BUSY = 2;

    public interface Callbacks {
        void RefreshWallets(String newWalletName);

        void PasswordChanged(boolean success);
    }

    private Callbacks callBacks;

    boolean changePassword;
    UUID iceUser;

    View v;
    Toolbar toolbar;
    ViewFlipper flipper;
    TextInputLayout hintName, hintOldPassword;
    TextInputEditText txtName, txtOldPassword, txtReminder;
    RadioGroup rdoType;
    CompoundButton swSampleData;
    FrameLayout passwordUI;

    private String walletName;
    private ePasswordType type = ePasswordType.TEXT;

    public static void show(FragmentActivity activity, boolean changePassword) {
        show(activity, changePassword, false, null);
    }

    public static void show(FragmentActivity activity, boolean changePassword, boolean ice, UUID iceUser) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment dialog = fm.findFragmentByTag(TAG);
        // A dialog already showing blocks a second one.
        if (dialog == null) {
            Bundle args = new Bundle();
            args.putBoolean(ARG_CHANGE_PASSWORD, changePassword);
            args.putBoolean(ARG_ICE, ice);
            args.putSerializable(ARG_ICE_USER, iceUser);
            dialogWalletInfo frag = new dialogWalletInfo();
            frag.setArguments(args);
            frag.show(fm, TAG);
        }
    }

    private boolean isIce() {
        return iceUser != null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        callBacks = (Callbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callBacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            changePassword = args.getBoolean(ARG_CHANGE_PASSWORD);
            // Only an ICE user id selects the ICE mode.
            if (args.getBoolean(ARG_ICE)) {
                iceUser = (UUID) args.getSerializable(ARG_ICE_USER);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @SuppressLint("InflateParams")
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        v = getActivity().getLayoutInflater().inflate(R.layout.dialog_wallet_info, null);
        SetupDialog(v);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);

        Dialog dialog = builder.create();
        // Back cancels, a stray tap outside does not.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Utils.CircularReveal(v, 300, null);
                }
            });
        }
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = (int) getResources().getDimension(R.dimen.dialog_width);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void SetupDialog(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        flipper = view.findViewById(R.id.flipper);
        hintName = view.findViewById(R.id.hintName);
        hintOldPassword = view.findViewById(R.id.hintOldPassword);
        txtName = view.findViewById(R.id.txtName);
        txtOldPassword = view.findViewById(R.id.txtOldPassword);
        txtReminder = view.findViewById(R.id.txtReminder);
        rdoType = view.findViewById(R.id.rdoPasswordType);
        swSampleData = view.findViewById(R.id.swSampleData);
        passwordUI = view.findViewById(R.id.passwordUI);

        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(getActivity(), txtReminder);
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnNext();
            }
        });
        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordUI.removeAllViews();
                flipper.setDisplayedChild(PAGE_DETAILS);
            }
        });

        if (!changePassword) {
            // New wallet
            toolbar.setTitle(R.string.WalletInfo_NewWallet);
            hintOldPassword.setVisibility(View.GONE);
            rdoType.check(R.id.rdoPasswordText);
            Utils.showKeyboard(txtName);
            return;
        }

        // Change a password: no name, no sample data, the current password first
        hintName.setVisibility(View.GONE);
        swSampleData.setVisibility(View.GONE);

        ePasswordType current;
        String reminder;
        if (isIce()) {
            IceUser user = IceUser.getUser(iceUser);
            toolbar.setTitle(R.string.WalletInfo_ChangePassword);
            if (user != null) {
                toolbar.setSubtitle(user.getName());
                current = user.getType();
                reminder = user.getReminder();
            } else {
                current = ePasswordType.TEXT;
                reminder = "";
            }
        } else {
            Wallet wallet = Wallet.Current();
            toolbar.setTitle(R.string.WalletInfo_ChangePassword);
            toolbar.setSubtitle(wallet.getName());
            current = ePasswordType.fromString(wallet.GetSetting(eSettingType.PasswordType, "0"));
            reminder = wallet.GetSetting(eSettingType.PasswordReminder, "");
        }
        if (current == null) current = ePasswordType.TEXT;

        txtReminder.setText(reminder);
        rdoType.check(current == ePasswordType.PIN ? R.id.rdoPasswordPin : R.id.rdoPasswordText);
        txtOldPassword.setInputType(current == ePasswordType.PIN
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Utils.showKeyboard(txtOldPassword);
    }

    /**
     * Checks the details page, then shows the password view of the chosen type. The reminder
     * given to the view comes back with the password in PasswordComplete.
     */
    private void btnNext() {
        hintName.setErrorEnabled(false);
        hintOldPassword.setErrorEnabled(false);

        if (!changePassword) {
            String name = txtName.getText().toString().trim();
            int error = 0;
            if (name.isEmpty()) {
                error = R.string.WalletInfo_EnterName;
            } else if (name.matches(".*[\\\\/:*?\"<>|].*")) {
                error = R.string.WalletInfo_InvalidName;
            } else {
                for (String existing : Wallet.getAllWalletNames()) {
                    if (existing.equalsIgnoreCase(name)) {
                        error = R.string.WalletInfo_NameExists;
                        break;
                    }
                }
            }
            if (error != 0) {
                hintName.setErrorEnabled(true);
                hintName.setError(getString(error));
                return;
            }
            walletName = name;
        } else if (!CheckOldPassword(txtOldPassword.getText().toString())) {
            hintOldPassword.setErrorEnabled(true);
            hintOldPassword.setError(getString(R.string.IncorrectPassword));
            return;
        }

        type = (rdoType.getCheckedRadioButtonId() == R.id.rdoPasswordPin) ? ePasswordType.PIN : ePasswordType.TEXT;

        IPasswordView passwordView = type.getUI(getActivity(), this, txtReminder.getText().toString());
        passwordUI.removeAllViews();
        passwordUI.addView((View) passwordView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        flipper.setDisplayedChild(PAGE_PASSWORD);

        if (type == ePasswordType.TEXT) {
            Utils.showKeyboard((EditText) ((View) passwordView).findViewById(R.id.pass1));
        } else {
            Utils.hideKeyboard(getActivity(), txtReminder);
        }
    }

    /**
     * The master password is the open wallet's; an ICE user's password must decrypt the stored
     * copy of it.
     */
    private boolean CheckOldPassword(String old) {
        Wallet wallet = Wallet.Current();
        if (wallet == null || wallet.getEnc() == null) return false;
        String walletPassword = wallet.getEnc().getPassword();
        if (walletPassword == null) return false;

        if (isIce()) {
            return walletPassword.equals(IceUser.getAdminPassword(iceUser, old));
        }
        return walletPassword.equals(old);
    }

    @Override
    public void PasswordComplete(String password, String reminder) {
        if (!changePassword) {
            CreateWallet(password, reminder);
        } else if (isIce()) {
            ChangeIcePassword(password, reminder);
        } else {
            ChangeMasterPassword(password, reminder);
        }
    }

    private void CreateWallet(String password, String reminder) {
        Utils.hideKeyboard(getActivity(), passwordUI);
        Wallet wallet = Wallet.Create(walletName, type, swSampleData.isChecked(), password, reminder);
        // The new wallet is locked; it is opened through the login screen.
        wallet.Close();

        Callbacks cb = callBacks;
        dismissAllowingStateLoss();
        if (cb != null) cb.RefreshWallets(walletName);
    }

    private void ChangeIcePassword(String password, String reminder) {
        Utils.hideKeyboard(getActivity(), passwordUI);
        IceUser user = IceUser.getUser(iceUser);
        boolean success = user != null && user.ChangePassword(password, reminder, type);

        Callbacks cb = callBacks;
        FragmentActivity act = getActivity();
        dismissAllowingStateLoss();
        if (act != null) {
            Utils.SnackBar(act, success ? R.string.WalletInfo_PasswordChanged : R.string.WalletInfo_PasswordNotChanged);
        }
        if (cb != null) cb.PasswordChanged(success);
    }

    /**
     * PasswordChanger_ runs in the background and reports on that thread; the result is handed
     * back on the main thread.
     */
    private void ChangeMasterPassword(String password, String reminder) {
        Utils.hideKeyboard(getActivity(), passwordUI);
        flipper.setDisplayedChild(PAGE_BUSY);
        setCancelable(false);

        final Callbacks cb = callBacks;
        final FragmentActivity act = getActivity();
        final Handler handler = new Handler(Looper.getMainLooper());

        PasswordChanger_.getInstance_(act).Start(password, type, reminder, new PasswordChanger.IPasswordChangeComplete() {
            @Override
            public void ChangeComplete(final boolean success, final String msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) dismissAllowingStateLoss();
                        if (!act.isFinishing()) {
                            Utils.SnackBar(act, success
                                    ? act.getString(R.string.WalletInfo_PasswordChanged)
                                    : act.getString(R.string.WalletInfo_PasswordNotChanged) + (msg == null ? "" : "\n" + msg));
                        }
                        cb.PasswordChanged(success);
                    }
                });
            }
        });
    }
}
