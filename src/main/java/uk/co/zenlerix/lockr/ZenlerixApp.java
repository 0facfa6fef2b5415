package uk.co.zenlerix.lockr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import uk.co.zenlerix.lockr.common.Events;
import uk.co.zenlerix.lockr.common.IAppPrefsDevice_;
import uk.co.zenlerix.lockr.common.IAppPrefs_;
import uk.co.zenlerix.lockr.common.ITimeoutActivity;
import uk.co.zenlerix.lockr.common.Imaging;
import uk.co.zenlerix.lockr.common.Log;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.billing.BillingHelper;
import uk.co.zenlerix.lockr.common.billing.IabBroadcastReceiver;
import uk.co.zenlerix.lockr.common.billing.IabHelper;
import uk.co.zenlerix.lockr.common.billing.IabResult;
import uk.co.zenlerix.lockr.common.billing.Inventory;
import uk.co.zenlerix.lockr.common.data.SyncProviderDataHelper;
import uk.co.zenlerix.lockr.common.data.Wallet;

/**
 * Application that owns the shared billing, prefs and imaging statics and checks every activity
 * lifecycle step for a missing wallet.
 */
@SuppressLint("Registered")
public class ZenlerixApp extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Static fields are filled by ZenlerixApp_.init_() before this class's onCreate runs; reading
     * them earlier gives null.
     */
    public static BillingHelper billingHelper;
    private static final String TAG = "LockrApp";
    public static IAppPrefs_ prefs;
    public static IAppPrefsDevice_ devicePrefs;
    static Imaging imaging;
    private static ZenlerixApp instance;
    private IabBroadcastReceiver mBroadcastReceiver;
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs for both the first query and every purchases-updated broadcast, so it may be called
        // many times.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                getInstance().Toast("Failed to query inventory: " + result);
                Events.BillingFailure.Raise();
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // The inventory is stored before BillingReady is raised so that listeners see the new
            // state.
            billingHelper.setInventory(inventory);

            Log.w(TAG, "Is License Purchased :" + billingHelper.isLicensePurchased());

            Events.BillingReady.Raise();
        }
    };

    /**
     * Assumes billingHelper is already set (ZenlerixApp_.init_); a null helper here throws
     * NullPointerException.
     */
    public void InitBilling() {
        // Nothing to do if billing is already set up
        if (billingHelper.isSetUp()) return;

        billingHelper.enableDebugLogging(BuildConfig.DEBUG);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        billingHelper.startSetup(this, new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // Failure is reported before the disposal check, so a failed setup still raises
                // BillingFailure even after disposal.
                if (result.isSuccess() == false) {
                    // Oh noes, there was a problem.
                    getInstance().Toast(R.string.BillingError);
                    Events.BillingFailure.Raise();
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (billingHelper == null) return;

                // Dynamically register for broadcast messages about updated purchases.
                // The receiver is registered after IabHelper is set up, but before the first inventory query.
                mBroadcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.IabBroadcastListener() {
                    // A query already in flight is not repeated, but the toast is shown either
                    // way.
                    public void receivedBroadcast() {
                        // Received a broadcast notification that the inventory of items has changed

                        if (!billingHelper.isBusy())
                            billingHelper.queryInventoryAsync(mGotInventoryListener);

                        Toast(getString(R.string.NewPurchase));
                    }
                });

                // The receiver is registered only after setup succeeds, so a failed setup
                // registers nothing.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");

                // The license SKU is named explicitly so its details come back with the
                // owned-items query.
                List<String> additionalSkuList = new ArrayList<>();
                additionalSkuList.add("lockrz_license_v1");

                if (!billingHelper.isBusy())
                    billingHelper.queryInventoryAsync(additionalSkuList, mGotInventoryListener);
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d(TAG, "OnTerminate");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "OnLowMemory");
        Toast(R.string.LowMemory);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set first because Toast and the billing callbacks reach the app through
        // getInstance().
        instance = this;

        //ImageButton icons set in code are colored according to the app's primary color on post-lollipop devices, but are not on pre-lollipop devices
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        ActivityManager myActivityManager = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
        int memoryClass = myActivityManager.getMemoryClass();

        // Crash reporting is turned off in debug builds; the memory class is attached to every
        // report.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(BuildConfig.DEBUG).build()).build());
        Crashlytics.setInt("Memory_Class", memoryClass);

        Log.i(TAG, "Memory Class :" + memoryClass);
        Log.d(TAG, "OnCreate");

        // Subscriber exceptions are rethrown only in the "signed" flavor; in other flavors they
        // are swallowed by the bus.
        EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).throwSubscriberException(BuildConfig.FLAVOR.equals("signed")).installDefaultEventBus();
        // initTracker reads ZenlerixApp.prefs, so it needs prefs set beforehand; any failure is only
        // printed.
        initTracker();

        TrackEvent("Application", "Cold Start");

        Wallet.Initialise();

        // Registered last, so lifecycle checks only start once the wallet has been initialised.
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * Three long toasts roughly cover the 3 second delay before the process is killed.
     */
    public void ToastAndExit(String message) {
        for (int i = 0; i < 3; i++)
            Toast(message);

        // Posted to the main looper, so the exit runs on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 3000);
    }

    public static ZenlerixApp getInstance() {
        return instance;
    }

    public static Imaging getImager() {
        return imaging;
    }

    public void Toast(String message) {
        Toast.makeText(ZenlerixApp.getInstance(), message, Toast.LENGTH_LONG).show();
    }

    public void Toast(int resource) {
        Toast(getString(resource));
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Activities marked ITimeoutActivity need a current wallet; without one the user is logged
        // out.
        if (activity instanceof ITimeoutActivity && Wallet.Current() == null) {
            Log.d(TAG, "Wallet Gone");
            Utils.Logout(activity, 0);
        }
    }

    private boolean isEmulator() {
        return Build.FINGERPRINT.toLowerCase().contains("generic")
                || Build.DEVICE.toLowerCase().contains("emulator");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Get the Wallet
        // If there is no wallet available, then send the user back to the main screen
        if (activity instanceof ITimeoutActivity && Wallet.Current() == null) {
            Log.d(TAG, "Wallet Gone");
            Utils.Logout(activity, 0);
        } else {
            // The content view is shown only once the wallet check passes.
            activity.findViewById(android.R.id.content).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof ITimeoutActivity && Wallet.Current() == null) {
            Log.d(TAG, "Wallet Gone");
            Utils.Logout(activity, 0);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Runs on every activity stop, so the sync helper is closed even when moving to another of
        // the app's activities.
        SyncProviderDataHelper.getHelper().Close();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private synchronized void initTracker() {
        FirebaseAnalytics mFirebaseAnalytics = null;
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(ZenlerixApp.prefs.prefAllowAnalytics().get());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void TrackEvent(String category, String action, String label, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("action", action);
        bundle.putString("label", label);
        bundle.putString("value", value);
        // The action string doubles as the analytics event name, with spaces made underscores to
        // satisfy Firebase event-name rules.
        FirebaseAnalytics.getInstance(this).logEvent(action.replace(' ', '_'), bundle);
    }

    public void TrackEvent(String category, String action) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("action", action);
        FirebaseAnalytics.getInstance(this).logEvent(action.replace(' ', '_'), bundle);
    }
}
