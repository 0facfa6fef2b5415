package uk.co.zenlerix.lockr.app.importer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.google.android.gms.drive.DriveId;

import uk.co.zenlerix.kpsstandin.PasswordSafeProvider;
import uk.co.zenlerix.lockr.AppTest;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.TestHost;
import uk.co.zenlerix.lockr.app.login.ActivityLogin_;
import uk.co.zenlerix.lockr.app.login.fragLogin;
import uk.co.zenlerix.lockr.app.login.fragNavigation;
import uk.co.zenlerix.lockr.common.Encryption;
import uk.co.zenlerix.lockr.common.UidHelper;
import uk.co.zenlerix.lockr.app.sync.SyncProviderDeviceStorage;
import uk.co.zenlerix.lockr.common.data.DataProvider;
import uk.co.zenlerix.lockr.common.data.SyncProviderDataHelper;
import uk.co.zenlerix.lockr.comms.GoogleDriveUtil;
import uk.co.zenlerix.lockr.common.data.SafeItem;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;

/** J28: import a wallet from the new-wallet screen, once per source. */
public class ImportJobsTest extends AppTest {

    static final String KPS = "content://" + PasswordSafeProvider.AUTHORITY + "/";

    @Before
    public void setUp() throws Exception {
        BackgroundExecutor.setExecutor(Runnable::run);
        ImportRulesTest.resetSingletons();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        ImportRulesTest.resetSingletons();
        com.google.android.gms.auth.api.signin.a.setSignedIn(false);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the app and goes to the new-wallet screen (through the drawer's new-wallet button when a wallet exists). */
    static ActivityLogin_ openNewWalletScreen() {
        ActivityController<ActivityLogin_> c = TestHost.startApp();
        ActivityLogin_ login = c.get();
        idle(500);
        Fragment center = login.getSupportFragmentManager().findFragmentById(R.id.centerFrame);
        if (!(center instanceof uk.co.zenlerix.lockr.app.login.fragNewWallet)) {
            fragNavigation nav = (fragNavigation) login.getSupportFragmentManager().findFragmentById(R.id.leftFrame);
            nav.getFab().performClick();
            idle(500);
        }
        return login;
    }

    /** Presses Import on the new-wallet screen and starts the importer the app asked for. */
    static ActivityImporter_ pressImport(ActivityLogin_ login) {
        login.findViewById(R.id.btnImport).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(ActivityImporter.IMPORT, started.requestCode);
        ActivityImporter_ importer = Robolectric.buildActivity(ActivityImporter_.class, started.intent).setup().get();
        idle(100);
        return importer;
    }

    static List<String> choices(RadioGroup group) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) names.add(((RadioButton) group.getChildAt(i)).getText().toString());
        return names;
    }

    static void choose(RadioGroup group, String name) {
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton b = (RadioButton) group.getChildAt(i);
            if (b.getText().toString().equals(name)) {
                b.performClick();
                return;
            }
        }
        fail(name + " not offered: " + choices(group));
    }

    /** Hands the importer's result back to the login screen and checks the imported wallet opens and lists its items. */
    static void returnAndOpen(ActivityLogin_ login, ActivityImporter_ importer, String wallet, String pwd, String item) {
        assertTrue(importer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(importer).getResultCode());
        Intent result = shadowOf(importer).getResultIntent();
        assertEquals(wallet, result.getStringExtra("LOCKR"));
        shadowOf(login).receiveResult(new Intent(login, ActivityImporter_.class), Activity.RESULT_OK, result);
        idle(1000);
        Fragment center = login.getSupportFragmentManager().findFragmentById(R.id.centerFrame);
        assertTrue(String.valueOf(center), center instanceof fragLogin);
        assertEquals(wallet, center.getArguments().getString("walletName"));

        Wallet.LoginResult r = Wallet.AttemptLogin(wallet, pwd, null);
        assertNotNull(r.wallet);
        List<String> names = new ArrayList<>();
        for (SafeItem g : new DataProvider(UidHelper.getRoot, DataProvider.eMode.Normal).getData().getGroups()) {
            for (SafeItem i : g.getChildren()) names.add(i.getName());
        }
        assertTrue(names.toString(), names.contains(item));
        r.wallet.Close();
    }

    // ---- password-safe app ----

    static void kpsSetting(String wallet, String name, String value) {
        ContentValues v = new ContentValues();
        v.put("Name", name);
        v.put("Value", value);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(KPS + wallet + "/Settings"), v);
    }

    static void kpsItem(String wallet, String table, Encryption enc, int id, int parent, int image, int type, String name, String value, int trashed) {
        ContentValues v = new ContentValues();
        v.put("ID", String.valueOf(id));
        v.put("ParentID", String.valueOf(parent));
        v.put("ImageID", String.valueOf(image));
        v.put("Name", enc.encrypt(name));
        v.put("Type", type);
        v.put("Value", enc.encrypt(value));
        v.put("Sort", id);
        v.put("Trashed", trashed);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(KPS + wallet + "/" + table), v);
    }

    /** A password-safe wallet: its password kept under itself, one folder, one card with a field, one template. */
    static void kpsWallet(String wallet, String pwd, String encryptionType) {
        Encryption enc = new Encryption(pwd);
        kpsSetting(wallet, "PS", enc.encrypt(pwd));
        kpsSetting(wallet, "PST", String.valueOf(ePasswordType.TEXT.getValue()));
        kpsSetting(wallet, "ET", encryptionType);
        kpsItem(wallet, "Items", enc, 1, 0, 66, 0, "Bank", "", 0);
        kpsItem(wallet, "Items", enc, 2, 0, 67, 100, "Visa", "", 0);
        kpsItem(wallet, "Items", enc, 3, 2, 0, 1, "Card Number", "1234", 0);
        kpsItem(wallet, "Templates", enc, 1, 0, 66, 100, "Web Site", "", 0);
    }

    /** The host's part: the password-safe app is installed at the version the importer needs and its provider is there. */
    static void installPasswordSafe() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PasswordSafeProvider.PACKAGE;
        info.versionCode = 194;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PasswordSafeProvider.PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        Robolectric.buildContentProvider(PasswordSafeProvider.class).create(PasswordSafeProvider.AUTHORITY);
    }

    @Test
    public void importFromPasswordSafe() {
        installPasswordSafe();
        kpsWallet("Alpha", "alpha-pw", "JGSHJG86768==");
        kpsWallet("Beta", "beta-pw", "JGSHJG86768==");
        kpsWallet("Gamma", "gamma-pw", "other");
        Wallet.Create("Beta", ePasswordType.TEXT, true, "local-pw", "hint").Close();

        ActivityLogin_ login = openNewWalletScreen();
        ActivityImporter_ importer = pressImport(login);
        RadioButton kps = importer.findViewById(R.id.rdoPasswordSafe);
        assertEquals(View.VISIBLE, kps.getVisibility());
        kps.performClick();
        importer.findViewById(R.id.btnNext).performClick();
        RadioGroup files = importer.findViewById(R.id.rdoFiles);
        assertEquals(java.util.Arrays.asList("Alpha", "Gamma"), choices(files));

        // the wrong format is refused and nothing is made
        choose(files, "Gamma");
        importer.findViewById(R.id.btnImport).performClick();
        idle(100);
        assertEquals(importer.getString(R.string.Only256Supported), ShadowToast.getTextOfLatestToast());
        assertFalse(Wallet.Exists("Gamma"));
        assertFalse(importer.isFinishing());

        importer.findViewById(R.id.btnNext).performClick();
        choose(files, "Alpha");
        importer.findViewById(R.id.btnImport).performClick();
        idle(100);
        returnAndOpen(login, importer, "Alpha", "alpha-pw", "Visa");
    }

    // ---- device storage ----

    /** Backs a wallet up to device storage with the sync helper's code, as the Device Storage sync does. */
    static void backUp(String wallet) {
        SyncProviderDeviceStorage p = new SyncProviderDeviceStorage();
        p.setUUID(UUID.randomUUID());
        p.setWalletName(wallet);
        p.setEnabled(true);
        p.Connect();
        p.UploadData();
    }

    /** Removes a wallet from this device as the login screen's delete does (file and sync settings). */
    static void deleteLocal(String wallet) {
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath(wallet + ".lockr").delete());
        SyncProviderDataHelper.getHelper().DeleteSettings(wallet);
    }

    @Test
    public void importFromDeviceStorage() {
        Wallet.Create("Alpha", ePasswordType.TEXT, true, "alpha-pw", "hint").Close();
        Wallet.Create("Beta", ePasswordType.TEXT, true, "beta-pw", "hint").Close();
        backUp("Alpha");
        backUp("Beta");
        deleteLocal("Alpha");

        ActivityLogin_ login = openNewWalletScreen();
        ActivityImporter_ importer = pressImport(login);
        RadioButton device = importer.findViewById(R.id.rdoDeviceStorage);
        assertTrue(device.isEnabled());
        device.performClick();
        importer.findViewById(R.id.btnNext).performClick();
        RadioGroup folders = importer.findViewById(R.id.rdoFolders);
        assertEquals(java.util.Arrays.asList("Alpha *"), choices(folders));
        choose(folders, "Alpha *");
        importer.findViewById(R.id.btnNext2).performClick();
        RadioGroup files = importer.findViewById(R.id.rdoFiles);
        assertEquals(1, files.getChildCount());
        assertTrue(choices(files).get(0).matches("Alpha_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.lockr"));
        files.getChildAt(0).performClick();
        importer.findViewById(R.id.btnImport).performClick();
        idle(100);
        returnAndOpen(login, importer, "Alpha", "alpha-pw", "Visa");
    }

    // ---- Google Drive ----

    /** Puts a wallet on the (stand-in) Drive with the sync helper's upload, then leaves only the Drive copy. */
    static void uploadToDrive(GoogleDriveUtil drive, DriveId folder, String wallet) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        java.nio.file.Files.copy(app.getDatabasePath(wallet + ".lockr").toPath(), app.getDatabasePath(wallet + ".syncLocal").toPath());
        assertNotNull(drive.uploadWalletForFirstTime(wallet + ".lockr", folder));
        assertTrue(app.getDatabasePath(wallet + ".syncLocal").delete());
    }

    @Test
    public void importFromGoogleDrive() throws Exception {
        Wallet.Create("Alpha", ePasswordType.TEXT, true, "alpha-pw", "hint").Close();
        Wallet.Create("Beta", ePasswordType.TEXT, true, "beta-pw", "hint").Close();
        com.google.android.gms.auth.api.signin.a.setSignedIn(true);
        GoogleDriveUtil drive = GoogleDriveUtil.getNewInstance();
        drive.ensureClient(RuntimeEnvironment.getApplication());
        DriveId folder = drive.createDefaultFolder();
        uploadToDrive(drive, folder, "Alpha");
        uploadToDrive(drive, folder, "Beta");
        deleteLocal("Alpha");
        com.google.android.gms.auth.api.signin.a.setSignedIn(false);

        ActivityLogin_ login = openNewWalletScreen();
        ActivityImporter_ importer = pressImport(login);
        importer.findViewById(R.id.rdoGoogleDrive).performClick();
        importer.findViewById(R.id.btnNext).performClick();
        idle(100);
        // the user signs in on the Google sign-in screen the importer opened
        ShadowActivity.IntentForResult signIn = shadowOf(importer).getNextStartedActivityForResult();
        assertEquals(GoogleDriveUtil.REQUEST_SIGN_IN, signIn.requestCode);
        shadowOf(importer).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        idle(100);
        RadioGroup files = importer.findViewById(R.id.rdoFiles);
        assertEquals(java.util.Arrays.asList("alpha"), choices(files));
        choose(files, "alpha");
        importer.findViewById(R.id.btnImport).performClick();
        idle(100);
        returnAndOpen(login, importer, "alpha", "alpha-pw", "Visa");
    }
}
