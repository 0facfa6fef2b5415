package uk.co.zenlerix.lockr.comms.sync;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceStorageUtil_ extends DeviceStorageUtil {
    private Context context;
    private static DeviceStorageUtil_ instance;

    private DeviceStorageUtil_(Context context) {
        this.context = context;
    }

    /**
     * A lazy singleton holding the application context, so no Activity is kept alive by the static
     * field.
     */
    public static DeviceStorageUtil_ getInstance_(Context context) {
        if (instance == null) {
            // The notifier is cleared during init_ and restored afterwards, so the creation does
            // not register with whatever notifier is current.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = (new DeviceStorageUtil_(context.getApplicationContext()));
            instance.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init_() {
    }
}
