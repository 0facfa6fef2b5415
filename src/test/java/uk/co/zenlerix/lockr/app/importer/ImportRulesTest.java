package uk.co.zenlerix.lockr.app.importer;

import static org.junit.Assert.*;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;

import uk.co.zenlerix.lockr.AppTest;
import uk.co.zenlerix.lockr.comms.DropboxUtil;
import uk.co.zenlerix.lockr.comms.GoogleDriveUtil;

/** The importer's rules: id mapping, icon fallback, refused formats and the wallets it skips. */
public class ImportRulesTest extends AppTest {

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

    @Before
    public void setUp() throws Exception {
        BackgroundExecutor.setExecutor(Runnable::run);
        resetSingletons();
    }

    @After
    public void tearDown() throws Exception {
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        resetSingletons();
    }
}
