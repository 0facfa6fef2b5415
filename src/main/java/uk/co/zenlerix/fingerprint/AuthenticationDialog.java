package uk.co.zenlerix.fingerprint;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.Log;
import uk.co.zenlerix.lockr.common.data.SyncProviderDataHelper;
import uk.co.zenlerix.lockr.common.data.Wallet;

/**
 * Fingerprint enrolment prompt for an open wallet. Once a fingerprint is accepted, the wallet's
 * password (from the open wallet) is encrypted with the wallet's fingerprint key and stored in the
 * FingerPrint setting under the wallet's name; the outcome goes to the Api.Callback given to
 * showDialog, or to the host activity when that is null.
 */
@TargetApi(Build.VERSION_CODES.M)
public class AuthenticationDialog extends AppCompatDialogFragment {
    private static final String TAG = "AuthenticationDialog";
    private static final String ARG_WALLET = "walletName";

    String walletName;
    /** Not kept across re-creation; the host activity is used then. */
    Api.Callback callback;

    private Api api;
    private TextView status;

    public AuthenticationDialog() {}

    public static void showDialog(FragmentActivity host, String walletName, Api.Callback callback) {
        FragmentManager manager = host.getSupportFragmentManager();
        if (manager.findFragmentByTag(TAG) != null) return;

        AuthenticationDialog d = new AuthenticationDialog();
        Bundle args = new Bundle();
        args.putString(ARG_WALLET, walletName);
        d.setArguments(args);
        d.callback = callback;
        d.show(manager, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        walletName = getArguments() == null ? null : getArguments().getString(ARG_WALLET);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fingerprint_dialog, null);
        status = view.findViewById(R.id.fingerprint_status);

        return new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.menuUseFingerprint)
                .setView(view)
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();

        Wallet wallet = walletName == null ? null : Wallet.getWallet(walletName);
        if (wallet == null) {
            finish(getString(R.string.FingerprintWalletClosed));
            return;
        }

        try {
            api = Api.getApi(getActivity(), walletName);
        } catch (Exception e) {
            Log.e(TAG, "Fingerprint unavailable " + e.getMessage());
            finish(getString(R.string.FingerprintUnavailable));
            return;
        }

        if (status != null) status.setText(R.string.FingerprintTouchSensor);
        api.startEnrolling(wallet.getEnc().getPassword(), new Api.Callback() {
            @Override
            public void onAuthenticated(String password) {
                SyncProviderDataHelper.getHelper().PutSetting(SyncProviderDataHelper.eSettingType.FingerPrint, walletName, password);
                Api.Callback target = target();
                dismissAllowingStateLoss();
                if (target != null) target.onAuthenticated(password);
            }

            @Override
            public void onError(String error) {
                if (api != null && api.isListening()) {
                    if (status != null) status.setText(error);
                    return;
                }
                finish(error);
            }

            @Override
            public void onAuthenticationFailed() {
                if (status != null) status.setText(R.string.FingerprintNotRecognised);
                Api.Callback target = target();
                if (target != null) target.onAuthenticationFailed();
            }

            @Override
            public void onKeyInvalidated() {
                api.resetKey();
                Api.Callback target = target();
                dismissAllowingStateLoss();
                if (target != null) target.onKeyInvalidated();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (api != null && api.isListening()) api.stopListening();
    }

    private Api.Callback target() {
        if (callback != null) return callback;
        return getActivity() instanceof Api.Callback ? (Api.Callback) getActivity() : null;
    }

    private void finish(String error) {
        Api.Callback target = target();
        dismissAllowingStateLoss();
        if (target != null) target.onError(error);
    }
}
