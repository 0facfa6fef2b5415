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
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import uk.co.zenlerix.lockr.common.data.SyncProviderDataHelper;
import uk.co.zenlerix.lockr.comms.DropboxUtil;
import uk.co.zenlerix.lockr.comms.GoogleDriveUtil;
import uk.co.zenlerix.lockr.comms.sync.SyncService;

/**
 * Base of the app's tests. The host installs its stand-in key store and billing service before
 * the app starts; and since a device makes the application once per process while Robolectric
 * makes it again for every test in one JVM, the bus and the singletons the app made are cleared
 * after each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.SyncStatusShadow.class)
public abstract class AppTest {

    /**
     * The host has no system content service; the sync status listeners are all the app asks of it.
     * The system tells them when a sync starts and ends (SyncJobsTest.runRequestedSync does so here).
     */
    @Implements(ContentResolver.class)
    public static class SyncStatusShadow extends ShadowContentResolver {
        public static final List<SyncStatusObserver> observers = new CopyOnWriteArrayList<>();

        @Implementation
        protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
            observers.add(callback);
            return callback;
        }

        @Implementation
        protected static void removeStatusChangeListener(Object handle) {
            observers.remove(handle);
        }

        @Resetter
        public static void resetObservers() {
            observers.clear();
        }
    }

    @Before
    public void setUpHost() {
        TestHost.setUp();
    }

    @After
    public void clearAppState() throws ReflectiveOperationException {
        clearBus();
        clearSingletons();
    }

    /** The app's event bus: the next one the app asks for is new, as in a new process. */
    public static void clearBus() throws ReflectiveOperationException {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * The app's other process-wide singletons, which hold the last test's files and context: the
     * management database handle, the sync adapter and the shared Dropbox/Drive clients.
     */
    public static void clearSingletons() throws ReflectiveOperationException {
        SyncProviderDataHelper.getHelper().Close();
        Field adapter = SyncService.class.getDeclaredField("sSyncAdapter");
        adapter.setAccessible(true);
        adapter.set(null, null);
        DropboxUtil.Dispose();
        GoogleDriveUtil.Dispose();
    }
}
