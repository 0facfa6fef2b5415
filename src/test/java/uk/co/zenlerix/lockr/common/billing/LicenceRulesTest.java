package uk.co.zenlerix.lockr.common.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.android.vending.billing.StandInBillingService;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import uk.co.zenlerix.lockr.AppTest;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.app.folders.ActivityFolders_;
import uk.co.zenlerix.lockr.app.login.ActivityLogin_;

/**
 * The licence rules the jobs rest on: what counts as a licence (T1), when the trial has expired
 * (T2) and the folder screen's trial gate (T3), and the server's trial cancel (T7).
 */
public class LicenceRulesTest extends AppTest {
    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;

    private LicenceJobsTest.Host host;

    @Before
    public void startHost() throws IOException {
        host = new LicenceJobsTest.Host();
    }

    @After
    public void stopHost() {
        host.close();
    }

    @Test
    public void t1_aPurchaseWhoseSignatureFailsIsNoLicence() {
        StandInBillingService.addOwnedPurchase(BillingHelper.skuLicense,
                "{\"orderId\":\"GPA.0000-0000\",\"packageName\":\"uk.co.zenlerix.lockr\",\"productId\":\""
                        + BillingHelper.skuLicense + "\",\"purchaseTime\":1500000000000,\"purchaseState\":0,"
                        + "\"developerPayload\":\"payload\"}",
                "bm90IHRoZSBzdG9yZSdzIHNpZ25hdHVyZQ==");
        ZenlerixApp.devicePrefs.FirstRunDialogShown().put(true);
        ActivityLogin_ login = host.start();

        assertTrue(ZenlerixApp.billingHelper.hasInventory());
        assertNull(ZenlerixApp.billingHelper.getPurchaseInfo());
        assertFalse(ZenlerixApp.billingHelper.isLicensePurchased());
        Dialog prompt = LicenceJobsTest.dialog(login, "fragSignIn");
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.btnBuy).getVisibility());
        assertEquals(View.GONE, prompt.findViewById(R.id.btnNever).getVisibility());
    }

    @Test
    public void t2t3_theTrialGateLogsOutOnceExpHasPassed() {
        long now = System.currentTimeMillis();
        ZenlerixApp.prefs.Exp().put(now + DAY);
        ActivityFolders_ open = host.openWallet();
        assertFalse(open.isFinishing());

        // every new folder screen is checked again
        ZenlerixApp.prefs.Exp().put(now - MINUTE);
        ZenlerixApp.prefs.prefLastTrialShown().put(now + 30 * MINUTE);
        ActivityFolders_ again = Robolectric.buildActivity(ActivityFolders_.class, open.getIntent()).setup().get();
        host.settle();
        assertTrue(again.isFinishing());
        assertEquals(0L, (long) ZenlerixApp.prefs.prefLastTrialShown().get());
        Intent loginIntent = shadowOf(again).getNextStartedActivity();
        assertEquals(ActivityLogin_.class.getName(), loginIntent.getComponent().getClassName());
        ActivityLogin_ login = Robolectric.buildActivity(ActivityLogin_.class, loginIntent).setup().visible().get();
        host.settle();
        String snack = LicenceJobsTest.snackbarText(login);
        assertNotNull(snack);
        assertTrue(snack, snack.startsWith("Your trial expired on"));
    }

    @Test
    public void t7_theServerCancelEndsARunningTrial() {
        ZenlerixApp.prefs.Exp().put(System.currentTimeMillis() + 7 * DAY);
        host.server.setCancelTrial(true);

        ActivityFolders_ folders = host.openWallet();

        assertTrue(ZenlerixApp.prefs.CancelTrial().get());
        assertTrue(ZenlerixApp.prefs.Exp().get() <= System.currentTimeMillis());
        assertTrue(folders.isFinishing());
    }
}
