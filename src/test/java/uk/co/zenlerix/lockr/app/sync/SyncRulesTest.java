package uk.co.zenlerix.lockr.app.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.drive.DriveId;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import uk.co.zenlerix.lockr.AppTest;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;
import uk.co.zenlerix.lockr.comms.GoogleDriveUtil;
import uk.co.zenlerix.lockr.comms.sync.SyncService;
import uk.co.zenlerix.lockr.comms.sync.SyncUtils;

/** Sync's rules and error paths and the comms under it: Drive transfers. */
public class SyncRulesTest extends AppTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void hostServices() throws Exception {
        SyncJobsTest.hostServices(tmp.newFolder("dropbox"));
    }

    @After
    public void resetStandIns() throws Exception {
        SyncJobsTest.resetHostServices();
    }

    /** Drive's calls block until answered, so they are made off the main thread, as a sync makes them. */
    private static <T> T offMain(Callable<T> call) throws Exception {
        Future<T> result = Executors.newSingleThreadExecutor().submit(call);
        long end = System.currentTimeMillis() + 30000;
        while (!result.isDone()) { // the main thread stays responsive, as on a device
            assertTrue("no answer", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    @Test
    public void aSyncWaitingForAConnectionCanBeCancelled() throws Exception {
        Wallet.Create("Home", ePasswordType.TEXT, false, "secret", "hint").Close();
        com.google.android.gms.auth.api.signin.GoogleSignIn.setSignedIn(true);
        SyncJobsTest.saveProvider(new SyncProviderGoogleDrive(), "Google Drive", "user@example.com", "");
        Intent bind = new Intent("android.content.SyncAdapter").setClass(RuntimeEnvironment.getApplication(), SyncService.class);
        IBinder binder = Robolectric.buildService(SyncService.class, bind).create().get().onBind(bind);
        ISyncContext context = new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() { }

            @Override
            public void onFinished(SyncResult r) { }
        };
        ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(binder).startSync(context, SyncUtils.CONTENT_AUTHORITY, SyncJobsTest.SYNC_ACCOUNT, new Bundle());
        // Drive's answer comes on the main thread, which is not run here: the sync waits for it
        Thread.sleep(1500);
        ISyncAdapter.Stub.asInterface(binder).cancelSync(context);
        ShadowBinder.reset();

        long end = System.currentTimeMillis() + 10000;
        while (SyncProviderBase.GetItems("Home").get(0).getSyncStatus() != SyncProviderBase.eSyncStatus.Error) {
            assertTrue("the sync went on waiting", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    @Test
    public void driveUploadsFailWhileTheLocalCopyCannotBeRead() throws Exception {
        com.google.android.gms.auth.api.signin.GoogleSignIn.setSignedIn(true);
        GoogleDriveUtil drive = GoogleDriveUtil.getNewInstance();
        drive.ensureClient(RuntimeEnvironment.getApplication());
        File local = RuntimeEnvironment.getApplication().getDatabasePath("Home.syncLocal");
        assertTrue(local.getParentFile().isDirectory() || local.getParentFile().mkdirs());
        Files.write(local.toPath(), new byte[]{1, 2, 3});
        DriveId folder = offMain(drive::createDefaultFolder);
        String id = offMain(() -> drive.uploadWalletForFirstTime("Home.lockr", folder).getDriveId().encodeToString());

        assertTrue(local.delete());
        assertFalse(offMain(() -> drive.uploadWallet("Home.lockr", id)));
        assertArrayEquals(new byte[]{1, 2, 3}, SyncJobsTest.driveRead(id));
        assertNull(offMain(() -> drive.uploadWalletForFirstTime("Work.lockr", folder)));
    }
}
