package uk.co.zenlerix.lockr.common.billing;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;

import com.android.vending.billing.StandInBillingService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import uk.co.zenlerix.lockr.AppTest;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.app.folders.ActivityFolders_;
import uk.co.zenlerix.lockr.app.login.ActivityLogin_;

/**
 * The licence rules the jobs rest on: what counts as a licence, no trial once the server has
 * cancelled trials, and the server's trial cancel. The trial gate is run by
 * LicenceJobsTest's trial.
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
    public void t2_noTrialIsOfferedOnceTheServerHasCancelledTrials() {
        ZenlerixApp.devicePrefs.FirstRunDialogShown().put(true);
        ZenlerixApp.prefs.CancelTrial().put(true);
        GoogleSignIn.setSignedIn(true);
        ActivityLogin_ login = host.start();

        Dialog prompt = LicenceJobsTest.dialog(login, "fragSignIn");
        assertEquals(View.GONE, prompt.findViewById(R.id.btnTrial).getVisibility());
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.btnBuy).getVisibility());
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
