package uk.co.zenlerix.lockr;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Base of the app's tests. The host hands the app the stand-in billing service before it starts;
 * and since a device makes the application once per process while Robolectric makes it again
 * for every test in one JVM, the bus the app installed is cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void bindHost() {
        TestHost.bindBilling();
    }

    @After
    public void clearBus() throws ReflectiveOperationException {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }
}
