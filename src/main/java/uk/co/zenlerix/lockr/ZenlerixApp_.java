package uk.co.zenlerix.lockr;

import android.annotation.SuppressLint;
import android.os.Looper;

import org.androidannotations.api.UiThreadExecutor;

import uk.co.zenlerix.lockr.common.IAppPrefsDevice_;
import uk.co.zenlerix.lockr.common.IAppPrefs_;
import uk.co.zenlerix.lockr.common.Imaging_;
import uk.co.zenlerix.lockr.common.billing.BillingHelper_;

@SuppressLint("Registered")
public final class ZenlerixApp_ extends ZenlerixApp {

    /**
     * Kept apart from the base class's instance so tests can inject one with setForTesting.
     */
    private static ZenlerixApp INSTANCE_;

    public static ZenlerixApp getInstance() {
        return INSTANCE_;
    }

    public static void setForTesting(ZenlerixApp application) {
        INSTANCE_ = application;
    }

    @Override
    public void onCreate() {
        // Statics are set before super.onCreate because the base onCreate reads prefs and billing.
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    public ZenlerixApp_() {
        super();
    }

    private void init_() {
        prefs = new IAppPrefs_(this);
        devicePrefs = new IAppPrefsDevice_(this);
        billingHelper = BillingHelper_.getInstance_(this);
        imaging = Imaging_.getInstance_(this);
    }

    public void ToastAndExit(final String message) {
        // Toasts must be shown from the main thread; calls from other threads are posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.ToastAndExit(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ZenlerixApp_.super.ToastAndExit(message);
                }
            }, 0L);
        }
    }

    public void Toast(final String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.Toast(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ZenlerixApp_.super.Toast(message);
                }
            }, 0L);
        }
    }

}
