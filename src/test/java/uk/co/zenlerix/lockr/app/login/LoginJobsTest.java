package uk.co.zenlerix.lockr.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import uk.co.zenlerix.lockr.AppTest;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.TestHost;
import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.app.folders.ActivityFolders_;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.data.SyncProviderDataHelper;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;
import uk.co.zenlerix.lockr.common.enums.eSettingType;
import uk.co.zenlerix.lockr.comms.sync.DeviceStorageUtil;
import uk.co.zenlerix.utils.AndroidDatabaseManager;
import uk.co.zenlerix.utils.AndroidDatabaseManager2;

/**
 * The wallet screen's jobs, each from the app's start: first-run consent, create,
 * unlock and lock-out, log out and the grace-period lock, delete, restore the
 * pre-sync copy and the gated tools.
 */
public class LoginJobsTest extends AppTest {


    private String baseUrl;
    private ExecutorService background;

    /** The start-up version check is pointed at this machine; background work runs on a pool the test can wait for. */
    @Before
    public void hostSetup() {
        baseUrl = Utils.BaseUrl;
        Utils.BaseUrl = "http://localhost:9";
        background = Executors.newScheduledThreadPool(2);
        BackgroundExecutor.setExecutor(background);
    }

    @After
    public void hostTeardown() throws InterruptedException {
        background.shutdown();
        background.awaitTermination(20, TimeUnit.SECONDS);
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        Utils.BaseUrl = baseUrl;
    }

    // ---- helpers

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityLogin_ start() {
        ActivityController<ActivityLogin_> c = TestHost.startApp();
        idle();
        return c.get();
    }

    private static Dialog dialog(FragmentActivity a, String tag) {
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getDialog();
    }

    private static void press(FragmentActivity a, String tag, int which) {
        Dialog d = dialog(a, tag);
        assertNotNull(tag + " shown", d);
        ((android.app.AlertDialog) d).getButton(which).performClick();
        idle();
    }

    private static fragLogin login(FragmentActivity a) {
        return (fragLogin) a.getSupportFragmentManager().findFragmentByTag("fragLogin");
    }

    private static void typeLogin(FragmentActivity a, String password) {
        fragLogin f = login(a);
        ((EditText) f.loginUI.findViewById(R.id.pass1)).setText(password);
        f.loginUI.findViewById(R.id.btnCreateWallet).performClick();
        idle();
    }

    private static void pin(View pinView, String digits) {
        int[] ids = {R.id.Pin0, R.id.Pin1, R.id.Pin2, R.id.Pin3, R.id.Pin4, R.id.Pin5, R.id.Pin6, R.id.Pin7, R.id.Pin8, R.id.Pin9};
        for (char ch : digits.toCharArray()) pinView.findViewById(ids[ch - '0']).performClick();
        pinView.findViewById(R.id.PinOK).performClick();
    }

    private static File db(String name) {
        return RuntimeEnvironment.getApplication().getDatabasePath(name);
    }

    private static void makeWallet(String name, String password) {
        Wallet.Create(name, ePasswordType.TEXT, false, password, "hint").Close();
    }

    private static boolean menuVisible(fragLogin f, int id) {
        return f.walletToolbar.getMenu().findItem(id).isVisible();
    }

    private static void clickWalletMenu(fragLogin f, int id) {
        assertTrue(f.walletToolbar.getMenu().performIdentifierAction(id, 0));
        idle();
    }

    // ---- First-run consent

    @Test
    public void firstRunConsentShownUntilAccepted() {
        ActivityLogin_ a = start();
        press(a, "dialog_firstrun", DialogInterface.BUTTON_POSITIVE);
        assertTrue(ZenlerixApp.devicePrefs.FirstRunDialogShown().get());

        ActivityLogin_ again = start();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("dialog_firstrun"));
    }

    // ---- Creating a wallet

    private static View newWalletDetails(ActivityLogin_ a, String name, int typeId) {
        a.getSupportFragmentManager().findFragmentByTag(fragNewWallet.TAG).getView()
                .findViewById(R.id.btnNewWallet).performClick();
        idle();
        Dialog d = dialog(a, "dialog_wallet_info");
        assertNotNull(d);
        ((EditText) d.findViewById(R.id.txtName)).setText(name);
        ((EditText) d.findViewById(R.id.txtReminder)).setText("my hint");
        ((RadioGroup) d.findViewById(R.id.rdoPasswordType)).check(typeId);
        d.findViewById(R.id.btnNext).performClick();
        return ((ViewGroup) d.findViewById(R.id.passwordUI)).getChildAt(0);
    }

    @Test
    public void createWalletWithTextPasswordAndWithPin() {
        ActivityLogin_ a = start();
        View text = newWalletDetails(a, "Home", R.id.rdoPasswordText);
        ((EditText) text.findViewById(R.id.pass1)).setText("s3cret!");
        ((EditText) text.findViewById(R.id.pass2)).setText("s3cret!");
        text.findViewById(R.id.btnCreateWallet).performClick();
        idle();
        assertNotNull(dialog(a, "dialog_created_lockr"));
        press(a, "dialog_created_lockr", DialogInterface.BUTTON_POSITIVE);

        // a second wallet from the drawer's "+"
        ((fragNavigation) a.getSupportFragmentManager().findFragmentById(R.id.leftFrame)).getFab().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        View pinView = newWalletDetails(a, "Pocket", R.id.rdoPasswordPin);
        pin(pinView, "2468");
        pin(pinView, "2468");
        idle();

        assertTrue(db("Home.lockr").exists());
        assertTrue(db("Pocket.lockr").exists());
        Wallet home = Wallet.OpenWallet("Home", "s3cret!", true);
        assertEquals("s3cret!", home.GetSetting(eSettingType.Password, ""));
        assertEquals("0", home.GetSetting(eSettingType.PasswordType, ""));
        assertEquals("my hint", home.GetSetting(eSettingType.PasswordReminder, ""));
        home.Close();
        Wallet pocket = Wallet.OpenWallet("Pocket", "2468", true);
        assertEquals("2468", pocket.GetSetting(eSettingType.Password, ""));
        assertEquals(String.valueOf(ePasswordType.PIN.getValue()), pocket.GetSetting(eSettingType.PasswordType, ""));
        pocket.Close();
    }

    /** The wallet's login page and the new-wallet page come in with the fade. */
    @Test
    public void pagesFadeIn() {
        makeWallet("Main", "pw");
        ActivityLogin_ a = start();
        a.requestNewWallet();
        a.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(fragNewWallet.TAG).getView().getAnimation());
        a.requestOpenWallet("Main");
        a.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(login(a).getView().getAnimation());
    }

    // ---- Unlock and lock-out

    @Test
    public void unlockRefusesWrongPasswordAndLocksOutAfterThreeTries() throws Exception {
        makeWallet("Main", "right");
        Wallet w = Wallet.OpenWallet("Main", "right", true);
        w.PutSetting(eSettingType.IncorrectPasswordDelay, "1");
        w.Close();
        ActivityLogin_ a = start();
        fragLogin f = login(a);

        typeLogin(a, "wrong");
        assertNull(shadowOf(a).getNextStartedActivity());
        typeLogin(a, "wrong");
        typeLogin(a, "wrong");
        assertEquals(View.VISIBLE, f.wait.getVisibility());
        assertEquals(View.GONE, f.loginUI.getVisibility());

        // the countdown ends and the login comes back
        background.shutdown();
        assertTrue(background.awaitTermination(10, TimeUnit.SECONDS));
        idle();
        assertEquals(View.VISIBLE, f.loginUI.getVisibility());

        typeLogin(a, "right");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityFolders_.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertNotNull(Wallet.Current());
    }

    /** The unlock rule: failures are counted, the third sets the lock `ipd` seconds ahead, a success resets the count. */
    @Test
    public void lockOutRule_countsFailuresLocksForTheDelayAndResetsOnSuccess() {
        makeWallet("Main", "right");
        Wallet.LoginResult wrong = Wallet.AttemptLogin("Main", "wrong", null);
        assertNull(wrong.wallet);
        assertEquals("hint", wrong.PasswordReminder);
        Wallet.AttemptLogin("Main", "wrong", null);
        Wallet w = Wallet.OpenWallet("Main", null, false);
        assertEquals(2, w.GetSettingAsInt(eSettingType.PasswordAttempts, -1));
        assertEquals(0L, w.GetSettingLong(eSettingType.LockedUntil, 0));
        w.Close();

        long before = System.currentTimeMillis();
        Wallet.AttemptLogin("Main", "wrong", null);
        w = Wallet.OpenWallet("Main", null, false);
        long until = w.GetSettingLong(eSettingType.LockedUntil, 0);
        w.Close();
        assertTrue(until >= before + 30000 && until <= System.currentTimeMillis() + 30000);

        Wallet.LoginResult ok = Wallet.AttemptLogin("Main", "right", null);
        assertNotNull(ok.wallet);
        assertEquals(0, ok.wallet.GetSettingAsInt(eSettingType.PasswordAttempts, -1));
        ok.wallet.Close();
    }

    // ---- Log out and the grace-period lock

    private static ActivityController<ActivityFolders_> openWallet(String name, String password) {
        makeWallet(name, password);
        ActivityLogin_ a = start();
        typeLogin(a, password);
        Intent next = shadowOf(a).getNextStartedActivity();
        ActivityController<ActivityFolders_> folders = Robolectric.buildActivity(ActivityFolders_.class, next).setup();
        idle();
        return folders;
    }

    @Test
    public void logOutFromTheDrawer() {
        ActivityController<ActivityFolders_> c = openWallet("Main", "pw");
        ActivityFolders_ f = c.get();
        NavigationView nav = f.findViewById(R.id.nav);
        nav.getMenu().performIdentifierAction(R.id.mnuLogOut, 0);
        idle();
        press(f, "dialog_log_put", DialogInterface.BUTTON_POSITIVE);

        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityLogin_.class.getName(), login.getComponent().getClassName());
        assertTrue(f.isFinishing());
        Robolectric.buildActivity(ActivityLogin_.class, login).setup();
        idle();
        assertNull(Wallet.Current());
    }

    @Test
    public void graceAlarmLocksTheWallet() throws Exception {
        ActivityController<ActivityFolders_> c = openWallet("Main", "pw");
        c.pause();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        long graceMs = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(graceMs > 25000 && graceMs <= 30000);

        alarm.operation.send();
        idle();
        assertNull(Wallet.Current());

        c.resume();
        idle();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityLogin_.class.getName(), login.getComponent().getClassName());
    }

    // ---- Deleting a wallet

    /** A management Settings row (fp, wallet, x) and a Providers row (p1) for the wallet. */
    private static void addManagementRows(String wallet) {
        ContentValues row = new ContentValues();
        row.put("Uid", "fp");
        row.put("Alias", wallet);
        row.put("Value", "x");
        SyncProviderDataHelper.getHelper().getDatabase().insert("Settings", null, row);
        ContentValues provider = new ContentValues();
        provider.put("Uid", "p1");
        provider.put("WalletName", wallet);
        SyncProviderDataHelper.getHelper().getDatabase().insert("Providers", null, provider);
    }

    @Test
    public void deleteWalletRemovesFileAndManagementRows() {
        makeWallet("Old", "pw");
        addManagementRows("Old");
        ActivityLogin_ a = start();

        clickWalletMenu(login(a), R.id.mnuDeleteLockr);
        press(a, "dialog_delete_lockr", DialogInterface.BUTTON_POSITIVE);

        assertFalse(db("Old.lockr").exists());
        assertEquals("0", SyncProviderDataHelper.getHelper().getScalarResult(
                "SELECT COUNT(*) FROM Settings WHERE Alias=?", new String[]{"Old"}, "-1"));
        assertEquals("0", SyncProviderDataHelper.getHelper().getScalarResult(
                "SELECT COUNT(*) FROM Providers WHERE WalletName=?", new String[]{"Old"}, "-1"));
        assertEquals("", ZenlerixApp.prefs.LastWallet().get());
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(fragNewWallet.TAG));
    }

    // ---- Restoring the pre-sync copy

    @Test
    public void restorePreSyncBackup() throws Exception {
        makeWallet("Main", "before");
        Utils.CopyFile(db("Main.lockr"), db("Main.backup"));
        db("Main.lockr").delete();
        makeWallet("Main", "after");

        ActivityLogin_ a = start();
        fragLogin f = login(a);
        assertTrue(menuVisible(f, R.id.mnuRestoreLockr));
        clickWalletMenu(f, R.id.mnuRestoreLockr);

        Wallet w = Wallet.OpenWallet("Main", "before", true);
        assertEquals("before", w.GetSetting(eSettingType.Password, ""));
        w.Close();
    }

    // ---- The gated tools

    /** Makes a wallet whose Settings lack `pt` and starts the app on its login page. */
    private static ActivityLogin_ startOnBrokenWallet(String name) {
        makeWallet(name, "pw");
        Wallet w = Wallet.OpenWallet(name, "pw", true);
        w.getData().RunSql("DELETE FROM Settings WHERE Uid='pt'");
        w.Close();
        return start();
    }

    /** Clicks a hidden tool, builds the screen it starts and returns the text it shows. */
    private static String viewedThrough(ActivityLogin_ a, int menuId, Class<? extends Activity> screen) {
        clickWalletMenu(login(a), menuId);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(screen, next).setup().get();
        ScrollView scroll = (ScrollView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) scroll.getChildAt(0)).getText().toString();
    }

    @Test
    public void hiddenToolsOnlyForABrokenWallet() {
        makeWallet("Good", "pw");
        ActivityLogin_ a = start();
        fragLogin f = login(a);
        assertFalse(menuVisible(f, R.id.mnuRestoreLockr));
        assertFalse(menuVisible(f, R.id.mnuViewData));
        assertFalse(menuVisible(f, R.id.mnuCopyToSD));

        ActivityLogin_ b = startOnBrokenWallet("Broken");
        fragLogin g = login(b);
        assertNotNull(dialog(b, "dialog_problem_lockr"));
        assertTrue(menuVisible(g, R.id.mnuViewData));
        assertTrue(menuVisible(g, R.id.mnuViewManagement));
        assertTrue(menuVisible(g, R.id.mnuForceCurruption));
        assertTrue(menuVisible(g, R.id.mnuCopyToSD));

        clickWalletMenu(g, R.id.mnuCopyToSD);
        assertTrue(new File(DeviceStorageUtil.getStorageFolder("Broken"), "Forced.lockr").exists());
    }

    @Test
    public void viewDataShowsTheWalletTablesAsStored() {
        ActivityLogin_ a = startOnBrokenWallet("Broken");
        String text = viewedThrough(a, R.id.mnuViewData, AndroidDatabaseManager.class);
        Wallet w = Wallet.OpenWallet("Broken", null, false);
        String storedPassword = w.getData().getScalarResult("SELECT Value FROM Settings WHERE Uid=?", new String[]{"pw"}, null);
        w.Close();
        assertTrue(text, text.contains("== Items (0 rows)\nUid | ParentId | ImageId | Name | Type | Value"));
        assertTrue(text, text.contains("== Settings (6 rows)\nUid | Value | Enc | Modified\npw | " + storedPassword + " | 100 | "));
        assertFalse(storedPassword.equals("pw"));
        assertFalse(text, text.contains("\npt | "));
    }

    @Test
    public void viewManagementDataShowsProvidersAndSettings() {
        ActivityLogin_ a = startOnBrokenWallet("Broken");
        addManagementRows("Broken");
        String text = viewedThrough(a, R.id.mnuViewManagement, AndroidDatabaseManager2.class);
        assertTrue(text, text.contains("== Providers (1 rows)\nUid | Type | Token | AccountName | AccountEmail | WalletName"
                + " | Enabled | Status | SyncDate | DriveFileID | LastModified | LastError | SyncLog\np1 | NULL | NULL | NULL | NULL | Broken | "));
        assertTrue(text, text.contains("== Settings (1 rows)\nUid | Alias | Value | Modified\nfp | Broken | x | 0\n"));
    }
}
