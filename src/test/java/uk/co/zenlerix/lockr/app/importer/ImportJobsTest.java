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
import android.widget.ViewFlipper;

import com.dropbox.core.android.AuthActivity;
import com.dropbox.standin.LocalDropboxRequestor;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import uk.co.zenlerix.kpsstandin.PasswordSafeProvider;
import uk.co.zenlerix.lockr.AppTest;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.TestHost;
import uk.co.zenlerix.lockr.app.login.ActivityLogin_;
import uk.co.zenlerix.lockr.app.login.fragLogin;
import uk.co.zenlerix.lockr.app.login.fragNavigation;
import uk.co.zenlerix.lockr.app.login.fragNewWallet;
import uk.co.zenlerix.lockr.app.sync.SyncProviderBase;
import uk.co.zenlerix.lockr.app.sync.SyncProviderDeviceStorage;
import uk.co.zenlerix.lockr.app.sync.SyncProviderGoogleDrive;
import uk.co.zenlerix.lockr.common.Encryption;
import uk.co.zenlerix.lockr.common.UidHelper;
import uk.co.zenlerix.lockr.common.data.DataProvider;
import uk.co.zenlerix.lockr.common.data.SafeItem;
import uk.co.zenlerix.lockr.common.data.SyncProviderDataHelper;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;
import uk.co.zenlerix.lockr.common.enums.eSyncType;
import uk.co.zenlerix.lockr.comms.DropboxUtil;
import uk.co.zenlerix.lockr.comms.GoogleDriveUtil;

/** Import a wallet from the new-wallet screen, once per source. */
public class ImportJobsTest extends AppTest {

    static final String KPS = "content://" + PasswordSafeProvider.AUTHORITY + "/";

    /** The app's @Background work runs here, off the main thread as on a device; settle() waits for it. */
    static ExecutorService background;

    @Before
    public void setUp() throws Exception {
        hostUp();
    }

    @After
    public void tearDown() throws Exception {
        hostDown();
    }

    /** The importer's beans and the cloud helpers are process singletons; each test starts a new app. */
    static void resetSingletons() throws ReflectiveOperationException {
        for (Class<?> c : new Class<?>[]{ImportHelper_.class, KPSImporter_.class, USBImporter_.class}) {
            Field f = c.getDeclaredField("instance_");
            f.setAccessible(true);
            f.set(null, null);
        }
        DropboxUtil.Dispose();
        GoogleDriveUtil.Dispose();
    }

    private static String runDropboxRoot;

    /** A device where the user has let the app read storage; background work on its own thread. */
    static void hostUp() throws ReflectiveOperationException {
        runDropboxRoot = System.getProperty(LocalDropboxRequestor.ROOT_SETTING);
        background = Executors.newSingleThreadExecutor();
        BackgroundExecutor.setExecutor(background);
        resetSingletons();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static void hostDown() throws ReflectiveOperationException {
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        background.shutdownNow();
        resetSingletons();
        com.google.android.gms.auth.api.signin.GoogleSignIn.setSignedIn(false);
        if (runDropboxRoot == null) System.clearProperty(LocalDropboxRequestor.ROOT_SETTING);
        else System.setProperty(LocalDropboxRequestor.ROOT_SETTING, runDropboxRoot);
        AuthActivity.result = null;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for background work, running the main looper meanwhile (Play services tasks continue there). */
    static <T> T await(Future<T> work) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                return work.get(20, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                if (System.nanoTime() > end) throw new AssertionError("background work did not finish");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets background work and what it hands to the main thread run to the end. */
    static void settle() {
        for (int i = 0; i < 4; i++) {
            await(background.submit(() -> { }));
            idle(400);
        }
    }

    /** Starts the app and goes to the new-wallet screen (through the drawer's new-wallet button when a wallet exists). */
    static ActivityLogin_ openNewWalletScreen() {
        ActivityController<ActivityLogin_> c = TestHost.startApp();
        ActivityLogin_ login = c.get();
        idle(500);
        Fragment center = login.getSupportFragmentManager().findFragmentById(R.id.centerFrame);
        if (!(center instanceof fragNewWallet)) {
            fragNavigation nav = (fragNavigation) login.getSupportFragmentManager().findFragmentById(R.id.leftFrame);
            nav.getFab().performClick();
            idle(500);
        }
        return login;
    }

    /** Presses Import on the new-wallet screen and starts the importer the app asked for. */
    static ActivityController<ActivityImporter_> pressImport(ActivityLogin_ login) {
        login.findViewById(R.id.btnImport).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(ActivityImporter.IMPORT, started.requestCode);
        ActivityController<ActivityImporter_> importer = Robolectric.buildActivity(ActivityImporter_.class, started.intent).setup();
        settle();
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
        shadowOf(login).receiveResult(importer.getIntent(), Activity.RESULT_OK, result);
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

    static void kpsItem(String wallet, String table, Encryption enc, int id, int parent, String image, int type, String name, String value, int trashed) {
        ContentValues v = new ContentValues();
        v.put("ID", String.valueOf(id));
        v.put("ParentID", String.valueOf(parent));
        v.put("ImageID", image);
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
        kpsItem(wallet, "Items", enc, 1, 0, "66", 0, "Bank", "", 0);
        kpsItem(wallet, "Items", enc, 2, 0, "67", 100, "Visa", "", 0);
        kpsItem(wallet, "Items", enc, 3, 2, "0", 1, "Card Number", "1234", 0);
        kpsItem(wallet, "Templates", enc, 1, 0, "66", 100, "Web Site", "", 0);
    }

    /** The host's part: the password-safe app is installed at the version the importer needs and its provider is there. */
    static void installPasswordSafe(int versionCode) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PasswordSafeProvider.PACKAGE;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PasswordSafeProvider.PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        Robolectric.buildContentProvider(PasswordSafeProvider.class).create(PasswordSafeProvider.AUTHORITY);
    }

    @Test
    public void importFromPasswordSafe() {
        installPasswordSafe(194);
        kpsWallet("Alpha", "alpha-pw", "JGSHJG86768==");
        kpsWallet("Beta", "beta-pw", "JGSHJG86768==");
        kpsWallet("Gamma", "gamma-pw", "other");
        Wallet.Create("Beta", ePasswordType.TEXT, true, "local-pw", "hint").Close();

        ActivityLogin_ login = openNewWalletScreen();
        ActivityImporter_ importer = pressImport(login).get();
        RadioButton kps = importer.findViewById(R.id.rdoPasswordSafe);
        assertEquals(View.VISIBLE, kps.getVisibility());
        kps.performClick();
        importer.findViewById(R.id.btnNext).performClick();
        settle();
        RadioGroup files = importer.findViewById(R.id.rdoFiles);
        assertEquals(Arrays.asList("Alpha", "Gamma"), choices(files));

        // the wrong format is refused and nothing is made
        choose(files, "Gamma");
        importer.findViewById(R.id.btnImport).performClick();
        settle();
        assertEquals(importer.getString(R.string.Only256Supported), ShadowToast.getTextOfLatestToast());
        assertFalse(Wallet.Exists("Gamma"));
        assertFalse(importer.isFinishing());

        importer.findViewById(R.id.btnNext).performClick();
        settle();
        choose(files, "Alpha");
        importer.findViewById(R.id.btnImport).performClick();
        settle();
        returnAndOpen(login, importer, "Alpha", "alpha-pw", "Visa");
    }

    // ---- device storage ----

    /** Backs a wallet up to device storage with the sync helper's code, as the Device Storage sync does. */
    static void backUp(String wallet) {
        SyncProviderDeviceStorage p = new SyncProviderDeviceStorage();
        p.setUUID(UUID.randomUUID());
        p.setWalletName(wallet);
        p.setEnabled(true);
        p.Reset();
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
        ActivityImporter_ importer = pressImport(login).get();
        RadioButton device = importer.findViewById(R.id.rdoDeviceStorage);
        assertTrue(device.isEnabled());
        device.performClick();
        importer.findViewById(R.id.btnNext).performClick();
        settle();
        RadioGroup folders = importer.findViewById(R.id.rdoFolders);
        assertEquals(Arrays.asList("Alpha *"), choices(folders));
        choose(folders, "Alpha *");
        importer.findViewById(R.id.btnNext2).performClick();
        settle();
        RadioGroup files = importer.findViewById(R.id.rdoFiles);
        assertEquals(1, files.getChildCount());
        assertTrue(choices(files).get(0).matches("Alpha_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.lockr"));
        files.getChildAt(0).performClick();
        importer.findViewById(R.id.btnImport).performClick();
        settle();
        returnAndOpen(login, importer, "Alpha", "alpha-pw", "Visa");
    }

    // ---- Google Drive ----

    /** Puts a wallet on the (stand-in) Drive with the sync helper's upload, then leaves only the Drive copy. */
    static DriveId uploadToDrive(GoogleDriveUtil drive, DriveId folder, String wallet) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        java.nio.file.Files.copy(app.getDatabasePath(wallet + ".lockr").toPath(), app.getDatabasePath(wallet + ".syncLocal").toPath());
        DriveFile file = drive.uploadWalletForFirstTime(wallet + ".lockr", folder);
        assertTrue(app.getDatabasePath(wallet + ".syncLocal").delete());
        return file.getDriveId();
    }

    /** Wallets made here and put on Drive (off the main thread, as Drive calls must be); the first is then removed here. */
    static List<DriveId> walletsOnDrive(String... wallets) {
        for (String wallet : wallets) Wallet.Create(wallet, ePasswordType.TEXT, true, wallet + "-pw", "hint").Close();
        com.google.android.gms.auth.api.signin.GoogleSignIn.setSignedIn(true);
        List<DriveId> ids = await(background.submit(() -> {
            GoogleDriveUtil drive = GoogleDriveUtil.getNewInstance();
            drive.ensureClient(RuntimeEnvironment.getApplication());
            DriveId folder = drive.createDefaultFolder();
            List<DriveId> list = new ArrayList<>();
            for (String wallet : wallets) list.add(uploadToDrive(drive, folder, wallet));
            return list;
        }));
        com.google.android.gms.auth.api.signin.GoogleSignIn.setSignedIn(false);
        deleteLocal(wallets[0]);
        return ids;
    }

    /** The user signs in on the Google sign-in screen the importer opened, then comes back to it. */
    static void signInToGoogle(ActivityController<ActivityImporter_> controller) {
        ShadowActivity.IntentForResult signIn = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(GoogleDriveUtil.REQUEST_SIGN_IN, signIn.requestCode);
        // on a device the importer is back in front (and listening for the list) long before Drive answers:
        // the background thread waits until it has resumed, or the list could be posted to nobody
        CountDownLatch resumed = new CountDownLatch(1);
        background.submit(() -> resumed.await(60, TimeUnit.SECONDS));
        controller.pause();
        shadowOf(controller.get()).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        controller.resume();
        resumed.countDown();
        settle();
    }

    @Test
    public void importFromGoogleDrive() throws Exception {
        walletsOnDrive("Alpha", "Beta");

        ActivityLogin_ login = openNewWalletScreen();
        ActivityController<ActivityImporter_> controller = pressImport(login);
        ActivityImporter_ importer = controller.get();
        importer.findViewById(R.id.rdoGoogleDrive).performClick();
        importer.findViewById(R.id.btnNext).performClick();
        settle();
        signInToGoogle(controller);
        RadioGroup files = importer.findViewById(R.id.rdoFiles);
        assertEquals(Arrays.asList("alpha"), choices(files));
        choose(files, "alpha");
        importer.findViewById(R.id.btnImport).performClick();
        settle();
        returnAndOpen(login, importer, "alpha", "Alpha-pw", "Visa");
    }

    @Test
    public void importSharedWalletFromGoogleDrive() throws Exception {
        DriveId shared = walletsOnDrive("Shared").get(0);

        ActivityLogin_ login = openNewWalletScreen();
        ActivityController<ActivityImporter_> controller = pressImport(login);
        ActivityImporter_ importer = controller.get();
        importer.findViewById(R.id.rdoGoogleDrive).performClick();
        importer.findViewById(R.id.btnNext).performLongClick();
        settle();
        signInToGoogle(controller);
        // Drive's file picker: the user picks the shared wallet
        ShadowActivity.IntentSenderRequest picker = shadowOf(importer).getLastIntentSenderRequest();
        assertEquals(GoogleDriveUtil.REQUEST_CODE_OPENER, picker.requestCode);
        controller.pause();
        shadowOf(importer).callOnActivityResult(picker.requestCode, Activity.RESULT_OK, new Intent().putExtra("response_drive_id", shared));
        controller.resume();
        settle();
        // then the importer fetches the list again, which asks for the account once more
        signInToGoogle(controller);
        RadioGroup files = importer.findViewById(R.id.rdoFiles);
        assertEquals(Arrays.asList("shared"), choices(files));
        choose(files, "shared");
        importer.findViewById(R.id.btnImport).performClick();
        settle();
        returnAndOpen(login, importer, "shared", "Shared-pw", "Visa");
    }

    static int page(ActivityImporter_ importer) {
        return ((ViewFlipper) importer.findViewById(R.id.flipper)).getDisplayedChild();
    }

    @Test
    public void cancelledGoogleSignInGoesBackToTheProviderList() throws Exception {
        walletsOnDrive("Alpha");
        ActivityLogin_ login = openNewWalletScreen();
        ActivityController<ActivityImporter_> controller = pressImport(login);
        ActivityImporter_ importer = controller.get();
        importer.findViewById(R.id.rdoGoogleDrive).performClick();
        importer.findViewById(R.id.btnNext).performClick();
        settle();
        signInToGoogle(controller);
        importer.findViewById(R.id.btnBack).performClick();
        // then a shared wallet, but the user cancels the sign-in
        importer.findViewById(R.id.btnNext).performLongClick();
        settle();
        ShadowActivity.IntentForResult signIn = shadowOf(importer).getNextStartedActivityForResult();
        assertEquals(GoogleDriveUtil.REQUEST_SIGN_IN, signIn.requestCode);
        controller.pause();
        shadowOf(importer).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        settle();
        assertEquals(ActivityImporter.ePageType.ProviderList.getIndex(), page(importer));
    }

    @Test
    public void driveWalletThatCannotBeMovedIntoPlaceGoesBackToTheProviderList() {
        ActivityImporter_ importer = pressImport(openNewWalletScreen()).get();
        importer.SetPage(ActivityImporter.ePageType.Wait);
        // the download reported success but left no file to rename
        importer.AfterAddDriveAccount(new SyncProviderGoogleDrive(), true, "Alpha", "id");
        settle();
        assertEquals(ActivityImporter.ePageType.ProviderList.getIndex(), page(importer));
        assertFalse(importer.isFinishing());
    }

    // ---- Dropbox ----

    @Test
    public void importFromDropbox() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dropbox = new File(app.getFilesDir(), "dropbox");
        assertTrue(dropbox.mkdirs());
        System.setProperty(LocalDropboxRequestor.ROOT_SETTING, dropbox.getPath());
        Wallet.Create("Alpha", ePasswordType.TEXT, true, "alpha-pw", "hint").Close();
        Wallet.Create("Beta", ePasswordType.TEXT, true, "beta-pw", "hint").Close();
        // the sync's upload (from <wallet>.syncLocal to /<wallet>.lockr), off the main thread
        await(background.submit(() -> {
            DropboxUtil client = DropboxUtil.getNewInstance();
            client.init("token-1");
            for (String wallet : new String[]{"Alpha", "Beta"}) {
                File local = app.getDatabasePath(wallet + ".syncLocal");
                java.nio.file.Files.copy(app.getDatabasePath(wallet + ".lockr").toPath(), local.toPath());
                assertEquals(SyncProviderBase.eSyncStatus.Uploaded, client.Upload(local).first);
                assertTrue(local.delete());
            }
            return null;
        }));
        deleteLocal("Alpha");

        ActivityLogin_ login = openNewWalletScreen();
        ActivityController<ActivityImporter_> controller = pressImport(login);
        ActivityImporter_ importer = controller.get();
        importer.findViewById(R.id.rdoDropbox).performClick();
        importer.findViewById(R.id.btnNext).performClick();
        // the importer opened Dropbox's sign-in; the user signs in and comes back
        assertEquals(AuthActivity.class.getName(), shadowOf(importer).getNextStartedActivity().getComponent().getClassName());
        controller.pause();
        AuthActivity.result = new Intent().putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:")
                .putExtra(AuthActivity.EXTRA_ACCESS_SECRET, "token-2").putExtra(AuthActivity.EXTRA_UID, "1");
        controller.resume();
        settle();
        RadioGroup files = importer.findViewById(R.id.rdoFiles);
        assertEquals(Arrays.asList("Alpha"), choices(files));
        choose(files, "Alpha");
        importer.findViewById(R.id.btnImport).performClick();
        settle();
        // the sync account it made knows the file's revision, so the first sync does not fetch it again
        assertFalse(SyncProviderBase.GetItems("Alpha", eSyncType.Dropbox).get(0).getLastModified().isEmpty());
        returnAndOpen(login, importer, "Alpha", "alpha-pw", "Visa");
    }
}
