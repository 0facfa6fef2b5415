package uk.co.zenlerix.lockr.common.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.io.IOException;
import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import rest.standin.RestServerStandIn;
import uk.co.zenlerix.lockr.AppTest;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.TestHost;
import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.app.folders.ActivityFolders_;
import uk.co.zenlerix.lockr.app.login.ActivityLogin_;
import uk.co.zenlerix.lockr.app.login.fragLogin;
import uk.co.zenlerix.lockr.app.settings.Activity_About_;
import uk.co.zenlerix.lockr.app.settings.Activity_Info_;
import uk.co.zenlerix.lockr.app.settings.fragPurchaseDetails;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;

/**
 * Licence, billing, Google sign-in and the update check, each from the app's start: the sign-in
 * prompt, a purchase that ends unpaid, a trial started from the prompt running out, and signing
 * in and out from the purchase details, and the update check. Billing is the host's
 * stand-in store (unpaid), the server is the REST stand-in on this machine.
 */
public class LicenceJobsTest extends AppTest {

    /**
     * What both licence test classes set up: the REST stand-in the base URL setting points at, and
     * the app's background work queued to run on the test's thread (settle). Undone by close().
     */
    static final class Host {
        final RestServerStandIn server;
        private final String baseUrl;
        private final List<Runnable> background = new ArrayList<>();

        Host() throws IOException {
            server = RestServerStandIn.start();
            baseUrl = Utils.BaseUrl;
            Utils.BaseUrl = server.baseUrl();
            BackgroundExecutor.setExecutor(background::add);
        }

        void close() {
            BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
            Utils.BaseUrl = baseUrl;
            server.close();
            GoogleSignIn.setSignedIn(false);
            StandInBillingService.clearOwnedPurchases();
        }

        /** Runs the main looper and the queued background work until both are empty. */
        void settle() {
            shadowOf(Looper.getMainLooper()).idle();
            while (!background.isEmpty()) {
                background.remove(0).run();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        ActivityController<ActivityLogin_> startApp() {
            ActivityController<ActivityLogin_> c = TestHost.startApp();
            settle();
            return c;
        }

        ActivityLogin_ start() {
            return startApp().get();
        }

        /** Makes a wallet, starts the app and unlocks it on the login screen; returns the folder screen. */
        ActivityFolders_ openWallet() {
            Wallet.Create("Main", ePasswordType.TEXT, false, "pw", "hint").Close();
            ActivityLogin_ login = start();
            fragLogin f = (fragLogin) login.getSupportFragmentManager().findFragmentByTag("fragLogin");
            ((EditText) f.getView().findViewById(R.id.pass1)).setText("pw");
            f.getView().findViewById(R.id.btnCreateWallet).performClick();
            settle();
            Intent next = shadowOf(login).getNextStartedActivity();
            assertEquals(ActivityFolders_.class.getName(), next.getComponent().getClassName());
            ActivityFolders_ folders = Robolectric.buildActivity(ActivityFolders_.class, next).setup().get();
            settle();
            return folders;
        }
    }

    static Dialog dialog(FragmentActivity a, String tag) {
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getDialog();
    }

    static String snackbarText(Activity a) {
        TextView t = a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    private Host host;

    @Before
    public void startHost() throws IOException {
        host = new Host();
    }

    @After
    public void stopHost() {
        host.close();
    }

    // ---- Sign-in prompt, purchase and trial

    @Test
    public void signInPromptSignsInAndFillsTheLicenceOwner() {
        ZenlerixApp.devicePrefs.FirstRunDialogShown().put(true);
        ActivityLogin_ login = host.start();
        Dialog prompt = dialog(login, "fragSignIn");
        assertNotNull(prompt);
        assertEquals(View.GONE, prompt.findViewById(R.id.btnNever).getVisibility());

        prompt.findViewById(R.id.btnSignIn).performClick();
        host.settle();
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.intent.getAction());
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent(signIn.intent));
        host.settle();

        assertEquals("user@example.com", ZenlerixApp.prefs.LicenseOwner().get());
        assertEquals("Test User", ZenlerixApp.prefs.LicenseOwnerName().get());
        // unpaid: nothing to register
        for (RestServerStandIn.Request r : host.server.requests()) assertNotEquals("/rest/register", r.path);
    }

    @Test
    public void purchaseFromThePromptEndsUnpaid() {
        ZenlerixApp.devicePrefs.FirstRunDialogShown().put(true);
        ActivityLogin_ login = host.start();
        Button buy = dialog(login, "fragSignIn").findViewById(R.id.btnBuy);
        assertEquals(View.VISIBLE, buy.getVisibility());

        buy.performClick();
        host.settle();

        assertEquals(login.getString(R.string.PurchaseNotMade), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        assertFalse(ZenlerixApp.billingHelper.isLicensePurchased());
        assertNull(ZenlerixApp.billingHelper.getPurchaseInfo());
    }

    @Test
    public void trialStartedFromThePromptRunsOutAtTheFolderScreen() {
        ZenlerixApp.devicePrefs.FirstRunDialogShown().put(true);
        GoogleSignIn.setSignedIn(true);
        ActivityLogin_ login = host.start();
        long now = System.currentTimeMillis();
        dialog(login, "fragSignIn").findViewById(R.id.btnTrial).performClick();
        host.settle();
        long exp = ZenlerixApp.prefs.Exp().get();
        assertTrue(exp >= now + BillingHelper.TRIAL_LENGTH && exp <= System.currentTimeMillis() + BillingHelper.TRIAL_LENGTH);

        // About shows the trial's expiry date
        shadowOf(login).clickMenuItem(R.id.mnu_about);
        Activity_About_ about = Robolectric.buildActivity(Activity_About_.class, shadowOf(login).getNextStartedActivity()).setup().get();
        host.settle();
        Preference expires = ((fragPurchaseDetails) about.getFragmentManager().findFragmentById(R.id.centerFrame))
                .findPreference(about.getString(R.string.prefInfo2));
        assertTrue(expires.getSummary().toString().startsWith(DateFormat.getDateInstance(DateFormat.LONG).format(new Date(exp))));

        ActivityFolders_ open = host.openWallet();
        assertFalse(open.isFinishing());

        // 30 days on (the host moves the stored date back by the trial's length): the next folder screen logs out
        long expired = exp - BillingHelper.TRIAL_LENGTH - 1;
        ZenlerixApp.prefs.Exp().put(expired);
        ActivityFolders_ again = Robolectric.buildActivity(ActivityFolders_.class, open.getIntent()).setup().get();
        host.settle();
        assertTrue(again.isFinishing());
        assertEquals(0L, (long) ZenlerixApp.prefs.prefLastTrialShown().get());
        ActivityLogin_ loggedOut = Robolectric.buildActivity(ActivityLogin_.class, shadowOf(again).getNextStartedActivity())
                .setup().visible().get();
        host.settle();
        assertEquals(loggedOut.getString(R.string.TrialExpired, DateFormat.getDateInstance().format(new Date(expired))),
                snackbarText(loggedOut));
    }

    @Test
    public void withoutBillingAboutLeadsToThePromptWithoutBuy() {
        // no store on the device: no inventory, which the app counts as licensed (as written)
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        ActivityController<ActivityLogin_> c = host.startApp();
        ActivityLogin_ login = c.get();
        assertFalse(ZenlerixApp.billingHelper.hasInventory());

        // the launcher's About tries the silent sign-in; back on the login screen its result asks to sign in
        shadowOf(login).clickMenuItem(R.id.mnu_about);
        c.pause();
        Intent about = shadowOf(login).getNextStartedActivity();
        assertEquals(Activity_About_.class.getName(), about.getComponent().getClassName());
        Robolectric.buildActivity(Activity_About_.class, about).setup();
        host.settle();
        c.resume();
        host.settle();
        Dialog prompt = dialog(login, "fragSignIn");
        assertNotNull(prompt);
        assertEquals(View.GONE, prompt.findViewById(R.id.btnBuy).getVisibility());
    }

    @Test
    public void signInAndOutFromThePurchaseDetails() {
        // the switch is offered to a licensed user; here that is the no-store case (as written)
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        ActivityFolders_ folders = host.openWallet();
        NavigationView nav = folders.findViewById(R.id.nav);
        nav.getMenu().performIdentifierAction(R.id.mnuAbout, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent infoIntent = shadowOf(folders).getNextStartedActivity();
        Activity_Info_ info = Robolectric.buildActivity(Activity_Info_.class, infoIntent).setup().visible().get();
        host.settle();
        PreferenceActivity.Header licence = null;
        for (int i = 0; i < info.getListAdapter().getCount(); i++) {
            PreferenceActivity.Header h = (PreferenceActivity.Header) info.getListAdapter().getItem(i);
            if (h.titleRes == R.string.hdrLicence) licence = h;
        }
        info.onHeaderClick(licence, 1);
        host.settle();
        fragPurchaseDetails frag = (fragPurchaseDetails) info.getFragmentManager().getFragments().get(0);
        SwitchPreference signedIn = (SwitchPreference) frag.findPreference(info.getString(R.string.prefSignedIn));
        assertNotNull(frag.getPreferenceScreen().findPreference(info.getString(R.string.prefSignedIn)));
        assertTrue(signedIn.isEnabled());
        assertFalse(signedIn.isChecked());

        ListView list = frag.getView().findViewById(android.R.id.list);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (list.getAdapter().getItem(i) == signedIn) row = i;
        shadowOf(list).performItemClick(row);
        host.settle();
        ShadowActivity.IntentForResult signIn = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.intent.getAction());
        shadowOf(info).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent(signIn.intent));
        host.settle();
        assertTrue(signedIn.isChecked());
        assertNotNull(GoogleSignIn.getLastSignedInAccount(info));

        shadowOf(list).performItemClick(row);
        host.settle();
        assertFalse(signedIn.isChecked());
        assertNull(GoogleSignIn.getLastSignedInAccount(info));
        assertEquals(info.getString(R.string.SignedOut), ShadowToast.getTextOfLatestToast());
    }

    // ---- Update check

    @Test
    public void updateCheckFindsANewerVersion() {
        host.server.publishRelease(98, "1.0.41");
        ActivityLogin_ login = host.start();

        String text = snackbarText(login);
        assertNotNull(text);
        assertTrue(text, text.contains("1.0.41"));
        assertTrue(ZenlerixApp.devicePrefs.LastUpdateCheck().get() > 0);
        RestServerStandIn.Request asked = host.server.requests().get(0);
        assertEquals("/rest/version", asked.path);
        assertEquals("1.0.40", asked.headers.get("current"));

        login.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent store = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id=uk.co.zenlerix.lockr"));
    }

    @Test
    public void updateCheckStaysQuietWhenCurrentOrServerDown() {
        ActivityLogin_ current = host.start();
        assertFalse(host.server.requests().isEmpty());
        assertNull(snackbarText(current));
        assertEquals(0L, (long) ZenlerixApp.devicePrefs.LastUpdateCheck().get());

        host.server.close();
        ActivityLogin_ down = host.start();
        assertNull(snackbarText(down));
        assertFalse(down.isFinishing());
        assertEquals(0L, (long) ZenlerixApp.devicePrefs.LastUpdateCheck().get());
    }
}
