package uk.co.zenlerix.lockr;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StandInBillingService;

import keystore.standin.AndroidKeyStoreStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import uk.co.zenlerix.lockr.app.login.ActivityLogin_;

/**
 * The host's part of a run: what a device provides and Robolectric does not. setUp installs the
 * stand-in device key store and hands Robolectric the stand-in Play Store billing service as the
 * system would bind it (Robolectric binds no other app's service by itself); startApp starts the launcher.
 */
public final class TestHost {
    private TestHost() { }

    public static void setUp() {
        AndroidKeyStoreStandIn.install();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new StandInBillingService());
    }

    /** Starts the app from its launcher, as the LaunchApp start does. */
    public static ActivityController<ActivityLogin_> startApp() {
        ActivityController<ActivityLogin_> login = Robolectric.buildActivity(ActivityLogin_.class,
                new Intent(Intent.ACTION_MAIN)).setup().visible();
        ShadowLooper.idleMainLooper();
        return login;
    }
}
