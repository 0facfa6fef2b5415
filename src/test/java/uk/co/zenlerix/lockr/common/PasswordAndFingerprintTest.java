package uk.co.zenlerix.lockr.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.security.KeyStore;
import java.time.Duration;
import java.util.UUID;

import keystore.standin.AndroidKeyStoreStandIn;
import uk.co.zenlerix.lockr.AppTest;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.TestHost;
import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.app.folders.ActivityFolders_;
import uk.co.zenlerix.lockr.app.folders.IceUser;
import uk.co.zenlerix.lockr.app.login.ActivityLogin_;
import uk.co.zenlerix.lockr.app.settings.Activity_Prefs_;
import uk.co.zenlerix.lockr.app.settings.fragSecurity_;
import uk.co.zenlerix.lockr.common.data.SafeItem;
import uk.co.zenlerix.lockr.common.data.SyncProviderDataHelper;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.eFieldType;
import uk.co.zenlerix.lockr.common.enums.eIcon;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;
import uk.co.zenlerix.lockr.common.enums.eSettingType;
import uk.co.zenlerix.lockr.common.fingerprint.FingerprintDatabase;

/** Changing the master password and unlocking by fingerprint, from the app's start. */
public class PasswordAndFingerprintTest extends AppTest {
    static final String WALLET = "Home";


    ShadowFingerprintManager fingerprints;

    @Before
    public void setUp() {
        // PasswordChanger_ runs its work through BackgroundExecutor: here it runs in the caller.
        BackgroundExecutor.setExecutor(Runnable::run);
        fingerprints = (ShadowFingerprintManager) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE));
    }

    @After
    public void tearDown() throws Exception {
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        // The stand-in key store lives as long as the JVM: drop this wallet's fingerprint key.
        KeyStore store = KeyStore.getInstance(AndroidKeyStoreStandIn.NAME);
        store.load(null);
        store.deleteEntry("lockr_fp_" + WALLET);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Types the password on the login screen and returns the wallet screen it opens. */
    static ActivityFolders_ logIn(String password) {
        ActivityLogin_ login = TestHost.startApp().get();
        View ui = login.getSupportFragmentManager().findFragmentByTag("fragLogin").getView().findViewById(R.id.loginUI);
        ((TextView) ui.findViewById(R.id.pass1)).setText(password);
        ui.findViewById(R.id.btnCreateWallet).performClick();
        idle(100);
        return open(shadowOf(login).getNextStartedActivity());
    }

    static ActivityFolders_ open(Intent intent) {
        assertEquals(ActivityFolders_.class.getName(), intent.getComponent().getClassName());
        ActivityFolders_ f = Robolectric.buildActivity(ActivityFolders_.class, intent).setup().get();
        idle(1000);
        return f;
    }

    static View drawer(Activity folders, int item) {
        NavigationView nav = folders.findViewById(R.id.nav);
        nav.getMenu().performIdentifierAction(item, 0);
        idle(500);
        return nav;
    }

    static boolean drawerShows(Activity folders, int item) {
        return ((NavigationView) folders.findViewById(R.id.nav)).getMenu().findItem(item).isVisible();
    }

    /** The lock (TimeOutReceiver) forgets every open wallet. */
    static void lock() {
        Wallet.Initialise();
    }

    // ---- Changing the master password ---------------------------------------------------------

    @Test
    public void changeMasterPasswordFromTheDrawer() {
        Wallet.Create(WALLET, ePasswordType.TEXT, true, "old-pass", "hint").Close();
        ActivityFolders_ folders = logIn("old-pass");
        drawer(folders, R.id.mnuChangePassword);
        DialogFragment dialog = (DialogFragment) folders.getSupportFragmentManager().findFragmentByTag("dialog_wallet_info");
        ViewFlipper pages = dialog.getDialog().findViewById(R.id.flipper);

        ((TextView) pages.findViewById(R.id.txtOldPassword)).setText("not-it");
        pages.findViewById(R.id.btnNext).performClick();
        assertEquals(0, pages.getDisplayedChild());
        assertNotNull(((TextInputLayout) pages.findViewById(R.id.hintOldPassword)).getError());

        ((TextView) pages.findViewById(R.id.txtOldPassword)).setText("old-pass");
        pages.findViewById(R.id.btnNext).performClick();
        assertEquals(1, pages.getDisplayedChild());
        View newPassword = pages.findViewById(R.id.passwordUI);
        ((TextView) newPassword.findViewById(R.id.pass1)).setText("new-pass");
        ((TextView) newPassword.findViewById(R.id.pass2)).setText("new-pass");
        newPassword.findViewById(R.id.btnCreateWallet).performClick();
        idle(500);
        assertNull(folders.getSupportFragmentManager().findFragmentByTag("dialog_wallet_info"));

        lock();
        assertNull(Wallet.AttemptLogin(WALLET, "old-pass", null).wallet);
        assertNotNull(Wallet.AttemptLogin(WALLET, "new-pass", null).wallet);
    }

    /** Every value under the wallet password is re-encrypted; ICE users keep their way in; the fingerprint is dropped. */
    @Test
    public void passwordChangeReencryptsEveryRowAndDropsTheFingerprint() {
        Wallet w = Wallet.Create(WALLET, ePasswordType.TEXT, true, "old-pass", "hint");
        IceUser ann = new IceUser("Ann", "ann-pw", "", ePasswordType.TEXT);
        ann.Save();
        SafeItem card = SafeItem.AddGroup(UidHelper.getRoot, eIcon.Group.getUid(), "Photos", "", 9, 0)
                .AddCard(eIcon.Group.getUid(), "Passport", "", 1);
        SafeItem picture = SafeItem.AddField(card.getId(), "Scan", UUID.randomUUID().toString(), eFieldType.THUMBNAIL, 1);
        assertTrue(picture.SaveWithImage(Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888)));
        assertEquals(7, ZenlerixApp.getImager().DecryptImage(w, picture.getValue()).getWidth());
        SyncProviderDataHelper.getHelper().PutSetting(SyncProviderDataHelper.eSettingType.FingerPrint, WALLET, "iv:data");

        final boolean[] done = new boolean[1];
        PasswordChanger_.getInstance_(RuntimeEnvironment.getApplication())
                .Start("1234", ePasswordType.PIN, "new hint", (success, msg) -> done[0] = success);
        assertTrue(done[0]);

        Encryption oldKey = new Encryption("old-pass");
        Encryption newKey = new Encryption("1234");
        Cursor c = w.getData().getCursor("SELECT Name,Value FROM Items WHERE Value IS NOT NULL", null);
        assertTrue(c.getCount() > 50);
        while (c.moveToNext()) {
            assertNotNull(newKey.decrypt(c.getString(0)));
            assertNotNull(newKey.decrypt(c.getString(1)));
            // a wrong key fails CBC's padding check, or (about once in 256) gives other bytes
            assertNotEquals(newKey.decrypt(c.getString(1)), oldKey.decrypt(c.getString(1)));
        }
        c.close();
        assertEquals(7, ZenlerixApp.getImager().DecryptImage(w, picture.getValue()).getWidth());
        assertEquals("1234", IceUser.getAdminPassword(ann.getId(), "ann-pw"));
        assertEquals(String.valueOf(ePasswordType.PIN.getValue()), w.GetSetting(eSettingType.PasswordType, ""));
        assertEquals("new hint", w.GetSetting(eSettingType.PasswordReminder, ""));
        assertFalse(FingerprintDatabase.isEnrolled(WALLET));
    }

    // ---- Fingerprint unlock -------------------------------------------------------------------

    /** The drawer's "use fingerprint", with the finger accepted; returns the wallet screen. */
    ActivityFolders_ enrolFingerprint() {
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        Wallet.Create(WALLET, ePasswordType.TEXT, true, "secret", "hint").Close();
        ActivityFolders_ folders = logIn("secret");
        assertTrue(drawerShows(folders, R.id.mnuUseFingerprint));
        drawer(folders, R.id.mnuUseFingerprint);
        assertNotNull(folders.getSupportFragmentManager().findFragmentByTag("AuthenticationDialog"));
        fingerprints.authenticationSucceeds();
        idle(500);
        return folders;
    }

    @Test
    public void enrolUnlockAndClearFingerprint() {
        ActivityFolders_ folders = enrolFingerprint();
        assertTrue(FingerprintDatabase.isEnrolled(WALLET));
        assertFalse(drawerShows(folders, R.id.mnuUseFingerprint));

        lock();
        ActivityLogin_ login = TestHost.startApp().get();
        fingerprints.authenticationSucceeds();
        idle(500);
        folders = open(shadowOf(login).getNextStartedActivity());
        assertNotNull(Wallet.Current());

        drawer(folders, R.id.mnuAppSettings);
        PreferenceActivity prefs = Robolectric.buildActivity(Activity_Prefs_.class,
                shadowOf(folders).getNextStartedActivity()).setup().get();
        pressPreference(openHeader(prefs, fragSecurity_.class), getString(R.string.prefClearPrint));
        assertFalse(FingerprintDatabase.isEnrolled(WALLET));
    }

    /** A finger not recognised opens nothing; a key invalidated by a new enrolment un-enrols the wallet. */
    @Test
    public void fingerprintRefusesAnUnknownFingerAndDropsAnInvalidatedKey() {
        enrolFingerprint();
        lock();
        ActivityLogin_ login = TestHost.startApp().get();
        fingerprints.authenticationFails();
        idle(500);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(Wallet.Current());

        AndroidKeyStoreStandIn.invalidateAllKeys();
        TestHost.startApp();
        assertFalse(FingerprintDatabase.isEnrolled(WALLET));
    }

    static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Opens the settings header whose fragment is the given class, as a press on its row. */
    static PreferenceFragment openHeader(PreferenceActivity prefs, Class<?> fragment) {
        ListView headers = prefs.getListView();
        for (int i = 0; i < headers.getAdapter().getCount(); i++) {
            if (fragment.getName().equals(((PreferenceActivity.Header) headers.getAdapter().getItem(i)).fragment)) {
                shadowOf(headers).performItemClick(i);
                idle(100);
                prefs.getFragmentManager().executePendingTransactions();
                for (android.app.Fragment f : prefs.getFragmentManager().getFragments())
                    if (fragment.isInstance(f)) return (PreferenceFragment) f;
            }
        }
        throw new AssertionError("no header for " + fragment.getSimpleName());
    }

    /** Presses the row of the preference with the given key. */
    static void pressPreference(PreferenceFragment frag, String key) {
        ListView list = frag.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                shadowOf(list).performItemClick(i);
                idle(100);
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }
}
