package uk.co.zenlerix.lockr.common.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;

import uk.co.zenlerix.lockr.AppTest;
import uk.co.zenlerix.lockr.TestHost;
import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.app.login.ActivityLogin_;

public class LicenceJobsTest extends AppTest {
    @Test
    public void explore() throws Exception {
        ActivityController<ActivityLogin_> c = TestHost.startApp();
        Activity a = c.get();
        System.out.println("X setup=" + ZenlerixApp.billingHelper.isSetUp() + " inv=" + ZenlerixApp.billingHelper.hasInventory() + " busy=" + ZenlerixApp.billingHelper.isBusy());
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        System.out.println("X setup=" + ZenlerixApp.billingHelper.isSetUp() + " inv=" + ZenlerixApp.billingHelper.hasInventory() + " lic=" + ZenlerixApp.billingHelper.isLicensePurchased());
        System.out.println("X destroyed=" + a.isDestroyed());
        for (Fragment f : ((ActivityLogin_) a).getSupportFragmentManager().getFragments()) System.out.println("X frag " + f + " tag=" + f.getTag());
        System.out.println("X dialog " + ShadowDialog.getLatestDialog());
    }
}
