package uk.co.zenlerix.lockr.app.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.Calendar;
import java.util.UUID;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.billing.BillingHelper;
import uk.co.zenlerix.lockr.common.billing.IabHelper;
import uk.co.zenlerix.lockr.common.billing.IabResult;

/**
 * The "sign in with Google" prompt that SignInHelper2.RequestSignIn shows (tag "fragSignIn").
 * Sign in starts the Google sign-in UI through the host's SignInHelper2; its result comes back
 * to the host (ActivityLogin, request SignInHelper2.RC_SIGN_IN). Never (offered only with a
 * bought licence, the only case in which ActivityLogin reads the choice) sets NeverSignIn. Buy
 * (offered only without a licence) starts the store's purchase of the licence. Start trial
 * (offered to a signed-in user without a licence or a trial) starts the trial.
 */
public class fragSignIn extends AppCompatDialogFragment {

    private static final String TAG = "fragSignIn";

    /**
     * The host: ActivityLogin, which holds the SignInHelper2 and receives the sign-in result.
     */
    public interface Callbacks {
    }

    View v;

    public static void showDialog(FragmentActivity activity) {
        new fragSignIn().show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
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
        v = getActivity().getLayoutInflater().inflate(R.layout.frag_sign_in, null);

        v.findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnSignIn();
            }
        });
        v.findViewById(R.id.btnNotNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        View never = v.findViewById(R.id.btnNever);
        never.setVisibility(ZenlerixApp.billingHelper.isLicensePurchased() ? View.VISIBLE : View.GONE);
        never.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZenlerixApp.prefs.NeverSignIn().put(true);
                dismissAllowingStateLoss();
            }
        });
        // The trial is offered once: to a signed-in user without a licence, before any expiry is
        // stored, unless the server has cancelled trials.
        View trial = v.findViewById(R.id.btnTrial);
        trial.setVisibility(GoogleSignIn.getLastSignedInAccount(getActivity()) != null && !ZenlerixApp.billingHelper.isLicensePurchased()
                && ZenlerixApp.prefs.Exp().get() == 0 && !ZenlerixApp.prefs.CancelTrial().get() ? View.VISIBLE : View.GONE);
        trial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnTrial();
            }
        });
        Button buy = v.findViewById(R.id.btnBuy);
        buy.setVisibility(ZenlerixApp.billingHelper.isLicensePurchased() ? View.GONE : View.VISIBLE);
        if (buy.getVisibility() == View.VISIBLE)
            buy.setText(getString(R.string.SignIn_BuyPrice, ZenlerixApp.billingHelper.getPrice(BillingHelper.skuLicense)));
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnBuy();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = (int) getResources().getDimension(R.dimen.dialog_width);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Buys the licence through the store (request BillingHelper.GOOGLE_PLAY_PURCHASE, which the host
     * passes back to the billing helper). A purchase that is not made is told in a toast; a bought
     * licence counts once the store's purchases-updated broadcast has refreshed the inventory.
     */
    private void btnBuy() {
        FragmentActivity activity = getActivity();
        dismissAllowingStateLoss();
        ZenlerixApp.billingHelper.launchPurchaseFlow(activity, BillingHelper.skuLicense, BillingHelper.GOOGLE_PLAY_PURCHASE,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result) {
                        if (result.isFailure()) ZenlerixApp.getInstance().Toast(R.string.PurchaseNotMade);
                    }
                }, UUID.randomUUID().toString());
    }

    /** Starts the trial: it ends BillingHelper.TRIAL_LENGTH from now (BillingHelper.isTrialExpired). */
    private void btnTrial() {
        ZenlerixApp.prefs.Exp().put(Calendar.getInstance().getTimeInMillis() + BillingHelper.TRIAL_LENGTH);
        dismissAllowingStateLoss();
    }

    private void btnSignIn() {
        FragmentActivity activity = getActivity();
        dismissAllowingStateLoss();
        if (activity instanceof ActivityLogin) {
            ActivityLogin host = (ActivityLogin) activity;
            host.signInHelper.StartSignInUI(host);
        }
    }
}
