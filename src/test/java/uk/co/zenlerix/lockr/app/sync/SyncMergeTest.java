package uk.co.zenlerix.lockr.app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import uk.co.zenlerix.lockr.AppTest;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.folders.ActivityFolders_;
import uk.co.zenlerix.lockr.app.login.ActivityLogin_;
import uk.co.zenlerix.lockr.common.Encryption;
import uk.co.zenlerix.lockr.common.UidHelper;
import uk.co.zenlerix.lockr.common.data.SafeItem;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;
import uk.co.zenlerix.lockr.comms.sync.SyncAdapter;
import uk.co.zenlerix.lockr.comms.sync.SyncUtils;

/**
 * How a sync merges the copy of wallet Home kept in Dropbox (changed by another device) into this
 * one: row by row, the newer Modified wins; emptying the trash is pushed, not merged back; a
 * password changed elsewhere replaces the wallet and signs the user out; a damaged copy is refused.
 */
public class SyncMergeTest extends AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File remote;

    @Before
    public void hostServices() throws Exception {
        File dropbox = tmp.newFolder("dropbox");
        SyncJobsTest.hostServices(dropbox);
        remote = new File(dropbox, "Home.lockr");
    }

    @After
    public void resetStandIns() throws Exception {
        SyncJobsTest.resetHostServices();
    }

    private static void sync(SyncAdapter.eSyncMode mode) throws Exception {
        SyncUtils.TriggerRefresh("Home", mode);
        SyncJobsTest.runRequestedSync();
    }

    /** Wallet Home (open here) with a Dropbox provider, synced once: Dropbox holds the same wallet. */
    private static void walletInDropbox() throws Exception {
        SyncJobsTest.saveProvider(new SyncProviderDropbox(), "Test User", "user@example.com", "token-1");
        sync(SyncAdapter.eSyncMode.Normal);
    }

    /** The other device changes its copy in Dropbox. */
    private void otherCopy(String sql, Object... args) throws Exception {
        Files.write(remote.toPath(), SyncJobsTest.otherCopy(Files.readAllBytes(remote.toPath()), sql, args));
    }

    private String remoteName(UUID id) throws Exception {
        return Wallet.Current().getEnc().decrypt(SyncJobsTest.query(Files.readAllBytes(remote.toPath()),
                "SELECT Name FROM Items WHERE Uid=?", id.toString()));
    }

    @Test
    public void theNewerRowWinsOnEitherSide() throws Exception {
        Wallet.Create("Home", ePasswordType.TEXT, false, "secret", "hint");
        SafeItem a = SafeItem.AddSection(UidHelper.getRoot, "A", "", 1, 8);
        SafeItem b = SafeItem.AddSection(UidHelper.getRoot, "B", "", 2, 8);
        SafeItem c = SafeItem.AddSection(UidHelper.getRoot, "C", "", 3, 8);
        walletInDropbox();

        Encryption enc = Wallet.Current().getEnc();
        long later = System.currentTimeMillis() + 60000;
        // there: A renamed and C trashed after anything done here; B renamed before it is renamed here
        otherCopy("UPDATE Items SET Name=?, Modified=? WHERE Uid=?", enc.encrypt("A there"), later, a.getId().toString());
        otherCopy("UPDATE Items SET Name=?, Modified=? WHERE Uid=?", enc.encrypt("B there"), b.getModified() + 1, b.getId().toString());
        otherCopy("UPDATE Items SET Modified=?, Trashed=? WHERE Uid=?", later, later, c.getId().toString());
        SafeItem here = SafeItem.get(b.getId());
        here.setName("B here");
        here.Save();

        sync(SyncAdapter.eSyncMode.Normal);
        assertEquals("A there", SafeItem.get(a.getId()).getName());
        assertEquals("B here", SafeItem.get(b.getId()).getName());
        assertEquals(later, SafeItem.get(c.getId()).getTrashed());
        assertEquals("B here", remoteName(b.getId()));
    }

    @Test
    public void emptiedTrashIsPushedNotMergedBack() throws Exception {
        Wallet.Create("Home", ePasswordType.TEXT, false, "secret", "hint");
        SafeItem a = SafeItem.AddSection(UidHelper.getRoot, "A", "", 1, 8);
        walletInDropbox();

        a.Delete();
        Wallet.Current().EmptyTrash(); // asks for an upload-only sync
        SyncJobsTest.runRequestedSync();
        assertNull(remoteName(a.getId()));
        sync(SyncAdapter.eSyncMode.Normal);
        assertNull(SafeItem.get(a.getId()));
    }

    @Test
    public void aPasswordChangedElsewhereReplacesTheWalletAndSignsOut() throws Exception {
        Wallet.Create("Home", ePasswordType.TEXT, false, "secret", "hint").Close();
        SyncJobsTest.saveProvider(new SyncProviderDropbox(), "Test User", "user@example.com", "token-1");
        ActivityFolders_ folders = SyncJobsTest.logIn();
        sync(SyncAdapter.eSyncMode.Normal);

        // there: the password is now "changed"; here: a section only this copy has
        long later = System.currentTimeMillis() + 60000;
        otherCopy("UPDATE Settings SET Value=?, Modified=? WHERE Uid='pw'", new Encryption("changed").encrypt("changed"), later);
        UUID onlyHere = SafeItem.AddSection(UidHelper.getRoot, "Only here", "", 1, 8).getId();

        sync(SyncAdapter.eSyncMode.Normal);
        assertTrue(folders.isFinishing());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityLogin_.class.getName(), login.getComponent().getClassName());
        assertEquals(R.string.PasswordChangedOnSync, login.getIntExtra("snackMessage", 0));
        assertNull(Wallet.AttemptLogin("Home", "secret", null).wallet);
        Wallet now = Wallet.AttemptLogin("Home", "changed", null).wallet;
        assertNotNull(now);
        assertNull(SafeItem.get(now.getData(), onlyHere));
    }

    @Test
    public void aDamagedCopyIsRefusedAndThisCopyKept() throws Exception {
        Wallet.Create("Home", ePasswordType.TEXT, false, "secret", "hint");
        SafeItem a = SafeItem.AddSection(UidHelper.getRoot, "A", "", 1, 8);
        walletInDropbox();

        Files.write(remote.toPath(), "not a wallet".getBytes("UTF-8"));
        sync(SyncAdapter.eSyncMode.Normal);
        SyncProviderBase dropbox = SyncProviderBase.GetItems("Home").get(0);
        assertEquals(SyncProviderBase.eSyncStatus.Error, dropbox.getSyncStatus());
        assertEquals("A", SafeItem.get(a.getId()).getName());
        assertEquals("not a wallet", new String(Files.readAllBytes(remote.toPath()), "UTF-8"));
    }
}
