package uk.co.zenlerix.lockr;

import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;

import uk.co.zenlerix.lockr.common.data.SyncProviderDataHelper;
import uk.co.zenlerix.lockr.comms.DropboxUtil;
import uk.co.zenlerix.lockr.comms.GoogleDriveUtil;
import uk.co.zenlerix.lockr.comms.sync.SyncService;

/**
 * Base of the app's tests. The host hands the app the stand-in billing service before it starts;
 * and since a device makes the application once per process while Robolectric makes it again
 * for every test in one JVM, the bus and the singletons the app made are cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.SyncStatusShadow.class)
public abstract class AppTest {

    /** The host has no system content service; the sync status listener is all the app asks of it. */
    @Implements(ContentResolver.class)
    public static class SyncStatusShadow extends ShadowContentResolver {
        @Implementation
        protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) { return new Object(); }

        @Implementation
        protected static void removeStatusChangeListener(Object handle) { }
    }

    @Before
    public void bindHost() {
        TestHost.bindBilling();
    }

    @After
    public void clearBus() throws ReflectiveOperationException {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // the app's other process-wide singletons, which hold the last test's files and context
        SyncProviderDataHelper.getHelper().Close();
        Field adapter = SyncService.class.getDeclaredField("sSyncAdapter");
        adapter.setAccessible(true);
        adapter.set(null, null);
        DropboxUtil.Dispose();
        GoogleDriveUtil.Dispose();
    }
}
