package uk.co.zenlerix.lockr.app.importer;

import static org.junit.Assert.*;
import static uk.co.zenlerix.lockr.app.importer.ImportJobsTest.await;
import static uk.co.zenlerix.lockr.app.importer.ImportJobsTest.background;
import static uk.co.zenlerix.lockr.app.importer.ImportJobsTest.kpsItem;
import static uk.co.zenlerix.lockr.app.importer.ImportJobsTest.kpsSetting;

import android.app.Application;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.util.Pair;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import uk.co.zenlerix.lockr.AppTest;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.sync.SyncProviderBase;
import uk.co.zenlerix.lockr.app.sync.SyncProviderGoogleDrive;
import uk.co.zenlerix.lockr.common.Encryption;
import uk.co.zenlerix.lockr.common.UidHelper;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.eFieldType;
import uk.co.zenlerix.lockr.common.enums.eIcon;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;
import uk.co.zenlerix.lockr.common.enums.eSettingType;
import uk.co.zenlerix.lockr.common.enums.eSyncType;
import uk.co.zenlerix.lockr.comms.GoogleDriveUtil;

/** The importer's rules: id mapping, icon fallback, refused formats and the wallets it skips. */
public class ImportRulesTest extends AppTest {

    static final String ET = "JGSHJG86768==";

    @Before
    public void setUp() throws Exception {
        ImportJobsTest.hostUp();
    }

    @After
    public void tearDown() throws Exception {
        ImportJobsTest.hostDown();
    }

    /** Runs the password-safe import as the importer does and gives its outcome (true, or the error). */
    static Object importKps(String wallet) {
        Object[] outcome = {null};
        KPSImporter_.getInstance_(RuntimeEnvironment.getApplication())
                .Import(wallet, (success, message) -> outcome[0] = success ? Boolean.TRUE : message);
        ImportJobsTest.settle();
        return outcome[0];
    }

    static String itemId(int id) {
        return String.format("%08d", id) + "-da20-43b9-bbe3-bd0fd7bc39d3";
    }

    @Test
    public void passwordSafeRowsAreMappedIntoWalletItems() {
        ImportJobsTest.installPasswordSafe(194);
        Encryption enc = new Encryption("old-pw");
        kpsSetting("Old", "PS", enc.encrypt("old-pw"));
        kpsSetting("Old", "ET", ET);
        kpsItem("Old", "Items", enc, 1, 0, "66", 0, "Bank", "", 0);          // folder at the top
        kpsItem("Old", "Items", enc, 12, 1, "9999", 100, "Visa", "", 0);    // card in it, unknown icon index
        kpsItem("Old", "Items", enc, 13, 12, "0", 1, "Number", "1234", 0);  // field of the card
        kpsItem("Old", "Items", enc, 14, 12, "0", 7, "Photo", "", 0);       // picture: not imported
        kpsItem("Old", "Items", enc, 15, 1, "0", 100, "Old card", "", 1);   // trashed: not imported
        kpsItem("Old", "Templates", enc, 1, 0, "66", 100, "Web Site", "", 0);

        assertEquals(Boolean.TRUE, importKps("Old"));

        Wallet wallet = Wallet.AttemptLogin("Old", "old-pw", null).wallet;
        assertNotNull(wallet);
        Map<String, String[]> items = new HashMap<>();
        List<String> groupParents = new ArrayList<>();
        Cursor c = wallet.getData().getCursor("SELECT Uid,ParentId,ImageId,Type,Flags,GroupId,Name FROM Items", null);
        while (c.moveToNext()) {
            String[] row = {c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6)};
            if (row[2].equals(String.valueOf(eFieldType.GROUP.getValue()))) {
                // a fresh group for each parent that holds folders or cards
                assertEquals("8", row[3]);
                assertEquals(UidHelper.getTrashRoot.toString(), row[4]);
                groupParents.add(row[0]);
            } else {
                items.put(c.getString(0), row);
            }
        }
        c.close();

        String root = UidHelper.getRoot.toString();
        assertEquals(sorted(Arrays.asList(itemId(1), itemId(12), itemId(13), "00000001-ae45-43b9-bbe3-bd0fd7bc39d3")),
                sorted(items.keySet()));
        assertEquals(root, items.get(itemId(1))[0]);
        assertEquals(eIcon.Google.getUid().toString(), items.get(itemId(1))[1]);
        assertEquals(itemId(1), items.get(itemId(12))[0]);
        assertEquals(eIcon.DefaultIcon.getUid().toString(), items.get(itemId(12))[1]);
        assertEquals(itemId(12), items.get(itemId(13))[0]);
        assertEquals("1234", wallet.getEnc().decrypt(
                wallet.getData().getScalarResult("SELECT Value FROM Items WHERE Uid=?", new String[]{itemId(13)}, "")));
        assertEquals("Visa", wallet.getEnc().decrypt(items.get(itemId(12))[5]));
        assertEquals(UidHelper.getTemplateRoot.toString(), items.get("00000001-ae45-43b9-bbe3-bd0fd7bc39d3")[0]);
        assertEquals(sorted(Arrays.asList(root, itemId(1), UidHelper.getTemplateRoot.toString())), sorted(groupParents));
        wallet.Close();
    }

    static List<String> sorted(java.util.Collection<String> values) {
        List<String> list = new ArrayList<>(values);
        java.util.Collections.sort(list);
        return list;
    }

    @Test
    public void passwordSafeFormatsTheImporterRefuses() {
        ImportJobsTest.installPasswordSafe(193);
        assertFalse(KPSImporter_.getInstance_(RuntimeEnvironment.getApplication()).isInstalled());
        ImportJobsTest.installPasswordSafe(194);
        assertTrue(KPSImporter_.getInstance_(RuntimeEnvironment.getApplication()).isInstalled());

        Encryption enc = new Encryption("pw");
        // a pattern password cannot be carried over
        kpsSetting("Pattern", "PS", enc.encrypt("pw"));
        kpsSetting("Pattern", "PST", String.valueOf(ePasswordType.PATTERN.getValue()));
        kpsSetting("Pattern", "ET", ET);
        assertNotEquals(Boolean.TRUE, importKps("Pattern"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.CannotUsePattern), ShadowToast.getTextOfLatestToast());
        assertFalse(Wallet.Exists("Pattern"));

        // an icon that is not an index stops the import
        kpsSetting("Icons", "PS", enc.encrypt("pw"));
        kpsSetting("Icons", "ET", ET);
        kpsItem("Icons", "Items", enc, 1, 0, "globe", 100, "Site", "", 0);
        assertNotEquals(Boolean.TRUE, importKps("Icons"));
        assertNull("the new wallet's database is closed", KPSImporter_.getInstance_(RuntimeEnvironment.getApplication()).wallet.getData());

        // a super PIN becomes a PIN
        kpsSetting("Super", "PS", enc.encrypt("pw"));
        kpsSetting("Super", "PST", String.valueOf(ePasswordType.SUPERPIN.getValue()));
        kpsSetting("Super", "ET", ET);
        assertEquals(Boolean.TRUE, importKps("Super"));
        Wallet wallet = Wallet.AttemptLogin("Super", "pw", null).wallet;
        assertEquals(String.valueOf(ePasswordType.PIN.getValue()), wallet.GetSetting(eSettingType.PasswordType, ""));
        wallet.Close();

        // no password type is a text password, whatever the import before
        kpsSetting("Plain", "PS", enc.encrypt("pw"));
        kpsSetting("Plain", "ET", ET);
        assertEquals(Boolean.TRUE, importKps("Plain"));
        wallet = Wallet.AttemptLogin("Plain", "pw", null).wallet;
        assertEquals(String.valueOf(ePasswordType.TEXT.getValue()), wallet.GetSetting(eSettingType.PasswordType, ""));
        wallet.Close();
    }

    @Test
    public void walletsAlreadyHereAreNotOffered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Wallet.Create("Beta", ePasswordType.TEXT, false, "pw", "hint").Close();

        // device storage, in the app's own folder and the shared one: a folder named as a wallet here
        // (in any case) and an empty folder are left out
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File shared = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile(),
                app.getString(R.string.StorageFolderName));
        for (File storage : new File[]{app.getExternalFilesDir(null), shared}) {
            for (String folder : new String[]{"beta", "Gamma"}) {
                assertTrue(new File(storage, folder).mkdirs());
                Files.write(new File(storage, folder + "/" + folder + "_2024-01-01_10-00-00.lockr").toPath(), new byte[]{1});
            }
            assertTrue(new File(storage, "Empty").mkdirs());
        }
        List<Pair<USBImporter.eStorageType, String>> folders = USBImporter_.getInstance_(app).getWalletList();
        assertEquals(Arrays.asList(Pair.create(USBImporter.eStorageType.ExternalFiles, "Gamma"),
                Pair.create(USBImporter.eStorageType.StorageRoot, "Gamma")), folders);

        // Google Drive: a file another wallet here already syncs with is left out, as is one named as a wallet here
        com.google.android.gms.auth.api.signin.GoogleSignIn.setSignedIn(true);
        List<String> offered = await(background.submit(() -> {
            GoogleDriveUtil drive = GoogleDriveUtil.getNewInstance();
            drive.ensureClient(app);
            DriveId folder = drive.createDefaultFolder();
            Map<String, DriveId> ids = new HashMap<>();
            for (String wallet : new String[]{"Beta", "Delta", "Gamma"}) {
                Files.write(app.getDatabasePath(wallet + ".syncLocal").toPath(), new byte[]{1});
                ids.put(wallet, drive.uploadWalletForFirstTime(wallet + ".lockr", folder).getDriveId());
            }
            SyncProviderGoogleDrive linked = new SyncProviderGoogleDrive();
            linked.setUUID(UUID.randomUUID());
            linked.setWalletName("Home");
            linked.setDriveFileID(ids.get("Delta").encodeToString());
            linked.setEnabled(true);
            linked.Save();

            Pair<List<Metadata>, ?> files = drive.getAvailableFiles(SyncProviderBase.GetItems(eSyncType.GoogleDrive), true);
            List<String> names = new ArrayList<>();
            for (Metadata m : files.first) names.add(m.getTitle());
            return names;
        }));
        assertEquals(Arrays.asList("Gamma.lockr"), offered);
    }
}
