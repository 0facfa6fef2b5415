// Stand-in for Crashlytics (not served here): logs locally through android.util.Log and keeps keys in memory; nothing is sent.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import java.util.LinkedHashMap;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static final Map<String, Object> keys = new LinkedHashMap<>();
    private static volatile boolean disabled;

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    protected void onStart(Context context) {
        disabled = core != null && core.isDisabled();
        Log.i(TAG, "Crashlytics stand-in started" + (disabled ? " (reporting disabled)" : ""));
    }

    /** Writes the message to the Android log at the given priority, as the real call also does. */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag == null ? TAG : tag, msg == null ? "null" : msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception" + (disabled ? " (reporting disabled)" : "") + " keys=" + keysSnapshot(),
                throwable);
    }

    public static void setString(String key, String value) {
        putKey(key, value);
    }

    public static void setInt(String key, int value) {
        putKey(key, value);
    }

    public static void setUserEmail(String email) {
        putKey("user.email", email);
    }

    public static void setUserName(String name) {
        putKey("user.name", name);
    }

    private static void putKey(String key, Object value) {
        synchronized (keys) {
            keys.put(key, value);
        }
        Log.d(TAG, "key " + key + " = " + value);
    }

    private static String keysSnapshot() {
        synchronized (keys) {
            return keys.toString();
        }
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore value) {
            core = value;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
