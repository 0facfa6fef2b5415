package uk.co.zenlerix.lockr.app.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.util.Calendar;

import org.androidannotations.annotations.AfterPreferences;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.PreferenceByKey;
import org.androidannotations.annotations.PreferenceChange;
import org.androidannotations.annotations.UiThread;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.Events;
import uk.co.zenlerix.lockr.common.SignInHelper2;
import uk.co.zenlerix.lockr.common.billing.Purchase;

/**
 * Shows licence, trial, order and install details, and a Google sign-in switch, read from the
 * "IAppPrefs" shared preferences.
 */
@EFragment
public class fragPurchaseDetails
        extends PreferenceFragment implements SignInHelper2.ISignInHost {
    private static final String TAG = "fragPurchaseDetails";
    @FragmentArg
    boolean NoSignIn = false;
    @Bean
    SignInHelper2 signInHelper;
    @PreferenceByKey(R.string.prefInfo1)
    Preference prLicensed;
    @PreferenceByKey(R.string.prefInfo2)
    Preference prTrialExpires;
    @PreferenceByKey(R.string.prefInfo3)
    Preference prPurchaseDate;
    @PreferenceByKey(R.string.prefInfo4)
    Preference prGoogleOrderId;
    @PreferenceByKey(R.string.prefInfo5)
    Preference prZenlerixOrderId;
    @PreferenceByKey(R.string.prefInfo6)
    Preference prRegistrationAddress;
    @PreferenceByKey(R.string.prefInfo7)
    Preference prInstallDate;
    @PreferenceByKey(R.string.prefInfo8)
    Preference prLastUpdated;
    @PreferenceByKey(R.string.prefInfo9)
    Preference prVersion;
    @PreferenceByKey(R.string.prefSignedIn)
    SwitchPreference prSignedIn;

    /**
     * Suppresses the "signed in" toast on the first successful sign-in event, which comes from the
     * automatic attempt in Setup rather than a user action.
     */
    boolean firstSignIn = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before addPreferencesFromResource so the screen reads and writes the
        // IAppPrefs file instead of the default one.
        getPreferenceManager().setSharedPreferencesName("IAppPrefs");
        addPreferencesFromResource(R.xml.pref_purchase);
    }

    @AfterPreferences
    void Setup() {

        // The switch stays disabled until a SignedIn event arrives, so the user cannot toggle it
        // while a sign-in attempt is still pending.
        prSignedIn.setEnabled(false);

        if (!ZenlerixApp.billingHelper.isLicensePurchased()) {
            getPreferenceScreen().removePreference(prSignedIn);
        }
        signInHelper.AttemptSignIn(getActivity());

        Purchase purchase = ZenlerixApp.billingHelper.getPurchaseInfo();

        // Licensed (purchase state 0 = purchased)
        prLicensed.setSummary(purchase != null
                && purchase.getPurchaseState() == 0
                ? R.string.Yes : R.string.No);

        // Trial Expires
        if (ZenlerixApp.prefs.Exp().get() != 0 && purchase == null) {
            prTrialExpires.setSummary(getDate(ZenlerixApp.prefs.Exp().get()));
        } else {
            getPreferenceScreen().removePreference(prTrialExpires);
        }

        // Purchase Date
        if (purchase != null
                && purchase.getPurchaseState() == 0) {
            prPurchaseDate.setSummary(getDate(purchase.getPurchaseTime()));
        } else {
            prPurchaseDate.setSummary(R.string.Never);
        }

        // Google Order ID
        if (purchase == null
                || purchase.getOrderId().equals("")) {
            getPreferenceScreen().removePreference(prGoogleOrderId);
        } else {
            prGoogleOrderId.setSummary(purchase.getOrderId());
        }

        // Zenlerix Order ID
        String orderId = "";
        // Only a purchased licence with an empty developer payload gets a label; every other case
        // leaves orderId empty and hides the row.
        if (purchase != null
                && purchase.getPurchaseState() == 0) {
            if (purchase.getDeveloperPayload().isEmpty()) {
                orderId = getString(R.string.FreeLicense);
            }
        }
        if (orderId.isEmpty()) {
            getPreferenceScreen().removePreference(prZenlerixOrderId);
        } else {
            prZenlerixOrderId.setSummary(orderId);
        }

        // Registration Address
        if (ZenlerixApp.prefs.LicenseOwner().get().equals("")) {
            getPreferenceScreen().removePreference(prRegistrationAddress);
        } else {
            prRegistrationAddress.setSummary(ZenlerixApp.prefs.LicenseOwner().get());
        }

        // Install Date
        try {
            PackageInfo packageInfo = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0);
            prInstallDate.setSummary(getDate(packageInfo.firstInstallTime));
            prLastUpdated.setSummary(getDate(packageInfo.lastUpdateTime));
            prVersion.setSummary(packageInfo.versionName + " (" + packageInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException nex) {
            getPreferenceScreen().removePreference(prInstallDate);
        }

        if (NoSignIn)
            getPreferenceScreen().removePreference(prSignedIn);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on resume and unregistering on pause means SignedIn events posted while
        // paused are missed unless they are sticky (b = true).
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    private String getDate(long milis) {
        // Formats in the device locale and time zone, for example 0 ms gives the epoch instant
        // rendered in local time.
        java.text.DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG,
                DateFormat.SHORT);
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(milis);
        return df.format(calendar.getTime());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @PreferenceChange(R.string.prefSignedIn)
    boolean SignInChange(Preference preference, boolean newValue) {
        if (newValue) {
            signInHelper.StartSignInUI(this);
        } else {
            signInHelper.SignOut();
            ZenlerixApp.getInstance().Toast(R.string.SignedOut);
            prSignedIn.setIcon(null);
        }
        // Returning true persists the switch state before the asynchronous sign-in finishes; the
        // SignedIn event later corrects it.
        return true;
    }

    public void SignInResult(int resultCode, Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        signInHelper.handleSignInResult(task);
    }

    /**
     * Delivered on the main thread, and as sticky, so the last sign-in state is replayed when this
     * fragment registers in onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void SignInResult(Events.SignedIn event) {
        if (event.isSignedIn()) {
            StartThumb(event.getPhotoUrl());
            prSignedIn.setChecked(true);
            if (!firstSignIn) {
                ZenlerixApp.getInstance().Toast(R.string.SignedIn);
            }
            firstSignIn = false;
        } else {
            prSignedIn.setChecked(false);
            prSignedIn.setIcon(null);
            firstSignIn = true;
        }

        // Re-enables the switch that Setup disabled, now that a sign-in result is known.
        prSignedIn.setEnabled(true);
    }

    @Background
    void StartThumb(Uri photoUrl) {
        if (photoUrl == null) {
            // This call and the one in the catch block below go through setIcon, so the
            // preference is only touched on the main thread.
            setIcon(null);
            return;
        }
        try {
            URL u = new URL(photoUrl.toString());
            InputStream stream = u.openConnection().getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            // If the stream cannot be decoded, decodeStream returns null and the drawable is built
            // without a bitmap.
            setIcon(new BitmapDrawable(getResources(), bitmap));
        } catch (Exception ex) {
            ex.printStackTrace();
            setIcon(null);
        }

    }

    @UiThread
    void setIcon(BitmapDrawable drawable) {
        try {
            prSignedIn.setIcon(drawable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
