package uk.co.zenlerix.lockr.app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SyncResult;
import android.content.SyncStatusObserver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dropbox.core.android.AuthActivity;
import com.dropbox.standin.LocalDropboxRequestor;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataChangeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import uk.co.zenlerix.lockr.AppTest;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.TestHost;
import uk.co.zenlerix.lockr.app.folders.ActivityFolders_;
import uk.co.zenlerix.lockr.common.Encryption;
import uk.co.zenlerix.lockr.common.UidHelper;
import uk.co.zenlerix.lockr.common.data.SafeItem;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.eFieldType;
import uk.co.zenlerix.lockr.common.enums.eIcon;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;
import uk.co.zenlerix.lockr.common.enums.eSyncType;
import uk.co.zenlerix.lockr.comms.sync.SyncAdapter;
import uk.co.zenlerix.lockr.comms.sync.SyncService;
import uk.co.zenlerix.lockr.comms.sync.SyncUtils;

/** Managing sync providers and running a sync, from the app's start. */
public class SyncJobsTest extends AppTest {

    static final Account SYNC_ACCOUNT = new Account("Lockr Sync Account", SyncUtils.ACCOUNT_TYPE);

    /**
     * The system's part of ContentResolver.requestSync: it binds the app's sync service, runs its
     * sync adapter (as the system) on the account, authority and extras the app asked for, and
     * tells the status listeners when the sync starts and ends.
     */
    static void runRequestedSync() throws Exception {
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(SYNC_ACCOUNT, SyncUtils.CONTENT_AUTHORITY);
        assertTrue("no sync was requested", status != null && status.syncRequests > 0);
        for (SyncStatusObserver o : SyncStatusShadow.observers) o.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
        Intent bind = new Intent("android.content.SyncAdapter").setClass(RuntimeEnvironment.getApplication(), SyncService.class);
        IBinder binder = Robolectric.buildService(SyncService.class, bind).create().get().onBind(bind);
        long end = System.currentTimeMillis() + 120000;
        SyncResult[] result = new SyncResult[1];
        do { // an adapter still ending its last sync answers "already in progress": the system tries again
            CountDownLatch finished = new CountDownLatch(1);
            ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID);
            ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
                @Override
                public void sendHeartbeat() { }

                @Override
                public void onFinished(SyncResult r) {
                    result[0] = r;
                    finished.countDown();
                }
            }, SyncUtils.CONTENT_AUTHORITY, SYNC_ACCOUNT, status.syncExtras);
            ShadowBinder.reset();
            while (!finished.await(1, TimeUnit.MILLISECONDS)) { // the main thread stays responsive, as on a device
                assertTrue("the sync did not finish", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } while (result[0].syncAlreadyInProgress);
        status.syncRequests = 0;
        for (SyncStatusObserver o : SyncStatusShadow.observers) o.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File dropbox;

    @Before
    public void hostServices() throws Exception {
        dropbox = tmp.newFolder("dropbox");
        hostServices(dropbox);
    }

    @After
    public void resetStandIns() throws Exception {
        resetHostServices();
    }

    private static String runDropboxRoot;

    /** Dropbox's server is the stand-in over the given folder; the device is on Wi-Fi (the app syncs on Wi-Fi only by default). */
    static void hostServices(File dropboxFolder) {
        runDropboxRoot = System.getProperty(LocalDropboxRequestor.ROOT_SETTING);
        System.setProperty(LocalDropboxRequestor.ROOT_SETTING, dropboxFolder.getPath());
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static void resetHostServices() {
        if (runDropboxRoot == null) System.clearProperty(LocalDropboxRequestor.ROOT_SETTING);
        else System.setProperty(LocalDropboxRequestor.ROOT_SETTING, runDropboxRoot);
        AuthActivity.result = null;
        com.google.android.gms.auth.api.signin.GoogleSignIn.setSignedIn(false);
    }

    /** From the app's start: wallet Home's password on the login screen, then its folders. */
    static ActivityFolders_ logIn() {
        Activity login = TestHost.startApp().get();
        ((EditText) login.findViewById(R.id.pass1)).setText("secret");
        login.findViewById(R.id.btnCreateWallet).performClick();
        ShadowLooper.idleMainLooper();
        ActivityFolders_ folders = Robolectric.buildActivity(ActivityFolders_.class,
                shadowOf(login).getNextStartedActivity()).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return folders;
    }

    private ActivityController<ActivitySync_> syncScreen;

    /** Logged in, drawer > Sync. */
    private ActivitySync_ openSyncScreen() {
        ActivityFolders_ folders = logIn();
        ((NavigationView) folders.findViewById(R.id.nav)).getMenu().performIdentifierAction(R.id.mnuSync, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ShadowActivity.IntentForResult started = shadowOf(folders).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        syncScreen = Robolectric.buildActivity(ActivitySync_.class, started.intent).setup().visible();
        ShadowLooper.idleMainLooper();
        return syncScreen.get();
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    private static int rows(ActivitySync_ sync) {
        return sync.list.getAdapter().getItemCount();
    }

    private static View row(ActivitySync_ sync, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame: the list lays out its rows
        return sync.list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The text of the app's message dialog with this tag, or null while none is shown. */
    private static String dialogText(ActivitySync_ sync, String tag) {
        DialogFragment dialog = (DialogFragment) sync.getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing()) return null;
        return ((TextView) dialog.getDialog().findViewById(R.id.body)).getText().toString();
    }

    private static void pressOk(ActivitySync_ sync, String tag) {
        DialogFragment dialog = (DialogFragment) sync.getSupportFragmentManager().findFragmentByTag(tag);
        ((android.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A finger drawn across a row, left to right. */
    public static void swipeRight(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getLeft() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + i * row.getWidth() / 12f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + 10 * row.getWidth() / 12f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    // ---- Managing sync providers ----

    @Test
    public void addStorageDropboxAndDriveThenRemoveOneWithUndo() throws Exception {
        Wallet.Create("Home", ePasswordType.TEXT, false, "secret", "hint").Close();
        ActivitySync_ sync = openSyncScreen();
        assertEquals(0, rows(sync));

        // device storage: the app asks for storage access, the user allows it
        shadowOf(sync).clickMenuItem(R.id.mnuUsbStorage);
        ShadowActivity.PermissionsRequest ask = shadowOf(sync).getLastRequestedPermission();
        assertEquals(80, ask.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sync.onRequestPermissionsResult(80, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(1, rows(sync));
        assertTrue(dialogText(sync, "dialog_box_title").startsWith("Wallets are stored in ")); // where the copies go
        pressOk(sync, "dialog_box_title");

        // Dropbox, which already holds a copy of this wallet (another device's): its sign-in
        // screen hands back a token, and the sync screen resumes
        Files.write(new File(dropbox, "Home.lockr").toPath(), new byte[]{1});
        shadowOf(sync).clickMenuItem(R.id.mnuDropbox);
        assertEquals(AuthActivity.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
        syncScreen.pause();
        AuthActivity.result = new Intent().putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:")
                .putExtra(AuthActivity.EXTRA_ACCESS_SECRET, "token-1").putExtra(AuthActivity.EXTRA_UID, "1");
        syncScreen.resume();
        waitFor(() -> rows(sync) == 2 && sync.getString(R.string.ExistingFileinDrive).equals(dialogText(sync, "dialog_box_title")));
        pressOk(sync, "dialog_box_title");

        // Google Drive: the Google sign-in screen returns OK
        shadowOf(sync).clickMenuItem(R.id.mnuGoogleDrive);
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult signIn = shadowOf(sync).getNextStartedActivityForResult();
        assertEquals(99, signIn.requestCode);
        shadowOf(sync).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> rows(sync) == 3);

        assertEquals("Test User", text(row(sync, 0), android.R.id.text1));
        assertEquals("Google Drive", text(row(sync, 1), android.R.id.text1));
        assertEquals("Device storage", text(row(sync, 2), android.R.id.text1));
        List<SyncProviderBase> saved = SyncProviderBase.GetItems("Home");
        assertEquals("token-1", saved.get(0).getAccessToken());
        assertEquals("user@example.com", saved.get(1).getAccountEmail());
        assertFalse(saved.get(0).isEnabled()); // not synced until the user enables it: the copies would be merged
        assertTrue(saved.get(1).isEnabled() && saved.get(2).isEnabled());

        // swipe Dropbox away, then undo
        swipeRight(sync.list, 0);
        assertEquals(2, rows(sync));
        assertEquals(2, SyncProviderBase.GetItems("Home").size());
        sync.findViewById(android.support.design.R.id.snackbar_action).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, rows(sync));
        assertEquals(eSyncType.Dropbox, SyncProviderBase.GetItems("Home").get(0).getType());
    }

    // ---- Running a sync ----

    static void saveProvider(SyncProviderBase p, String name, String email, String token) {
        p.setUUID(UUID.randomUUID());
        p.setWalletName("Home");
        p.setAccountName(name);
        p.setAccountEmail(email);
        p.setAccessToken(token);
        p.setEnabled(true);
        p.Save();
    }

    /** Another copy of the wallet (on another device) changes it: SQL as its app writes it. */
    static byte[] otherCopy(byte[] wallet, String sql, Object... args) throws IOException {
        File f = File.createTempFile("other", ".lockr");
        Files.write(f.toPath(), wallet);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql, args);
        db.close();
        byte[] out = Files.readAllBytes(f.toPath());
        f.delete();
        return out;
    }

    /** The other copy adds a section, named under the wallet's password as its app would. */
    static byte[] otherCopyAdds(byte[] wallet, UUID id, String name) throws IOException {
        Encryption enc = Wallet.Current().getEnc();
        long now = System.currentTimeMillis();
        return otherCopy(wallet, "INSERT INTO Items (Uid,ParentId,ImageId,Name,Type,Value,Sort,Flags,GroupId,Created,Modified,Trashed) VALUES (?,?,?,?,?,?,?,?,?,?,?,0)",
                id.toString(), UidHelper.getRoot.toString(), eIcon.Blank.getUid().toString(), enc.encrypt(name),
                eFieldType.SECTION.getValue(), enc.encrypt(""), 1, 8, UUID.randomUUID().toString(), now, now);
    }

    static String query(byte[] wallet, String sql, String... args) throws IOException {
        File f = File.createTempFile("copy", ".lockr");
        Files.write(f.toPath(), wallet);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery(sql, args);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        f.delete();
        return value;
    }

    private static boolean hasItem(byte[] wallet, UUID id) throws IOException {
        return query(wallet, "SELECT Uid FROM Items WHERE Uid=?", id.toString()) != null;
    }

    private static DriveResourceClient drive() {
        Context app = RuntimeEnvironment.getApplication();
        return Drive.getDriveResourceClient(app, com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(app));
    }

    /** The Drive file, as another device reads it through Drive. */
    static byte[] driveRead(String fileId) throws IOException {
        InputStream in = drive().openFile(DriveId.decodeFromString(fileId).asDriveFile(), DriveFile.MODE_READ_ONLY).getResult().getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static void driveWrite(String fileId, byte[] data) throws IOException {
        DriveContents contents = drive().openFile(DriveId.decodeFromString(fileId).asDriveFile(), DriveFile.MODE_WRITE_ONLY).getResult();
        contents.getOutputStream().write(data);
        assertTrue(drive().commitContents(contents, new MetadataChangeSet.Builder().build()).isSuccessful());
    }

    private static void pressSync(ActivitySync_ sync) {
        sync.mnuSync.getActionView().performClick();
    }

    private static String showLog(ActivitySync_ sync, int position) {
        row(sync, position).findViewById(R.id.container).performClick();
        ShadowLooper.idleMainLooper();
        return dialogText(sync, "dialog_sync_log");
    }

    @Test
    public void syncCarriesAChangeFromEachCopyThroughEveryProvider() throws Exception {
        Wallet.Create("Home", ePasswordType.TEXT, false, "secret", "hint").Close();
        // added earlier: storage allowed, signed in to Google and Dropbox
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.google.android.gms.auth.api.signin.GoogleSignIn.setSignedIn(true);
        saveProvider(new SyncProviderDropbox(), "Test User", "user@example.com", "token-1");
        saveProvider(new SyncProviderGoogleDrive(), "Google Drive", "user@example.com", "");
        saveProvider(new SyncProviderDeviceStorage(), "Device storage", "Home.lockr", "");
        ActivitySync_ sync = openSyncScreen();

        pressSync(sync);
        runRequestedSync(); // each provider gets the wallet
        File inDropbox = new File(dropbox, "Home.lockr");
        String inDrive = SyncProviderBase.GetItems("Home", eSyncType.GoogleDrive).get(0).getDriveFileID();
        File[] backups = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile(),
                "Lockrz/Home").listFiles();
        assertEquals(1, backups.length);
        assertTrue(backups[0].getName().matches("Home_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.lockr"));

        // other copies of the wallet add a section, one in Dropbox and one in Drive
        UUID fromDropbox = UUID.randomUUID();
        UUID fromDrive = UUID.randomUUID();
        Files.write(inDropbox.toPath(), otherCopyAdds(Files.readAllBytes(inDropbox.toPath()), fromDropbox, "From Dropbox"));
        driveWrite(inDrive, otherCopyAdds(driveRead(inDrive), fromDrive, "From Drive"));

        pressSync(sync);
        runRequestedSync();
        assertEquals("From Dropbox", SafeItem.get(fromDropbox).getName());
        assertEquals("From Drive", SafeItem.get(fromDrive).getName());
        assertTrue(hasItem(Files.readAllBytes(inDropbox.toPath()), fromDrive));
        assertTrue(hasItem(driveRead(inDrive), fromDropbox));
        // the wallet as it was before the merge is kept aside
        File backup = RuntimeEnvironment.getApplication().getDatabasePath("Home.backup");
        assertFalse(hasItem(Files.readAllBytes(backup.toPath()), fromDropbox));
        assertTrue(showLog(sync, 0).contains("Total Synced Rows in [Home] = 1"));
    }

    @Test
    public void downloadOnlyBringsAnotherCopysChangeIntoTheWallet() throws Exception {
        Wallet.Create("Home", ePasswordType.TEXT, false, "secret", "hint").Close();
        saveProvider(new SyncProviderDropbox(), "Test User", "user@example.com", "token-1");
        ActivitySync_ sync = openSyncScreen();
        pressSync(sync);
        runRequestedSync();
        File inDropbox = new File(dropbox, "Home.lockr");
        UUID fromDropbox = UUID.randomUUID();
        Files.write(inDropbox.toPath(), otherCopyAdds(Files.readAllBytes(inDropbox.toPath()), fromDropbox, "From Dropbox"));

        // the sync button's menu: Download only
        sync.onContextItemSelected(new RoboMenuItem(2));
        assertEquals(SyncAdapter.eSyncMode.Download.getValue(), ShadowContentResolver.getStatus(SYNC_ACCOUNT,
                SyncUtils.CONTENT_AUTHORITY).syncExtras.getInt(SyncUtils.SYNCMODE));
        runRequestedSync();
        assertEquals("From Dropbox", SafeItem.get(fromDropbox).getName());
    }

    @Test
    public void aDownloadThatFailsIsTriedAgainOnTheNextSync() throws Exception {
        Wallet.Create("Home", ePasswordType.TEXT, false, "secret", "hint").Close();
        com.google.android.gms.auth.api.signin.GoogleSignIn.setSignedIn(true);
        saveProvider(new SyncProviderDropbox(), "Test User", "user@example.com", "token-1");
        saveProvider(new SyncProviderGoogleDrive(), "Google Drive", "user@example.com", "");
        ActivitySync_ sync = openSyncScreen();
        pressSync(sync);
        runRequestedSync();
        File inDropbox = new File(dropbox, "Home.lockr");
        String inDrive = SyncProviderBase.GetItems("Home", eSyncType.GoogleDrive).get(0).getDriveFileID();
        UUID fromDropbox = UUID.randomUUID();
        UUID fromDrive = UUID.randomUUID();
        Files.write(inDropbox.toPath(), otherCopyAdds(Files.readAllBytes(inDropbox.toPath()), fromDropbox, "From Dropbox"));
        driveWrite(inDrive, otherCopyAdds(driveRead(inDrive), fromDrive, "From Drive"));

        // a folder stands where each provider's download is written, so both downloads fail
        List<SyncProviderBase> providers = SyncProviderBase.GetItems("Home");
        for (SyncProviderBase p : providers) {
            assertTrue(new File(RuntimeEnvironment.getApplication().getDatabasePath("Home." + p.getDataExtension()), "x").mkdirs());
        }
        pressSync(sync);
        runRequestedSync();
        assertNull(SafeItem.get(fromDropbox));
        assertNull(SafeItem.get(fromDrive));

        // the folders go, and the next sync fetches both changes
        for (SyncProviderBase p : providers) {
            File blocked = RuntimeEnvironment.getApplication().getDatabasePath("Home." + p.getDataExtension());
            assertTrue(new File(blocked, "x").delete() && blocked.delete());
        }
        pressSync(sync);
        runRequestedSync();
        assertEquals("From Dropbox", SafeItem.get(fromDropbox).getName());
        assertEquals("From Drive", SafeItem.get(fromDrive).getName());
    }

    @Test
    public void aProviderThatFailsShowsAndLogsItsError() throws Exception {
        Wallet.Create("Home", ePasswordType.TEXT, false, "secret", "hint").Close();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        saveProvider(new SyncProviderDeviceStorage(), "Device storage", "Home.lockr", "");
        // the shared storage has a file where the app's backup folder goes
        File shared = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile();
        assertTrue(shared.isDirectory() || shared.mkdirs());
        assertTrue(new File(shared, "Lockrz").createNewFile());
        ActivitySync_ sync = openSyncScreen();

        pressSync(sync);
        runRequestedSync();
        assertEquals("Last error: The folder could not be created", text(row(sync, 0), R.id.txtLastError));
        assertTrue(showLog(sync, 0).contains("Error creating folder"));
        assertEquals(SyncProviderBase.eSyncStatus.Error, SyncProviderBase.GetItems("Home").get(0).getSyncStatus());
    }
}
