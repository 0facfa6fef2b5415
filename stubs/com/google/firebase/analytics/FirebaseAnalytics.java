// Stand-in for Firebase Analytics (not served here): keeps the latest events in memory and logs them; nothing leaves the device.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final int KEEP = 200;
    private static FirebaseAnalytics instance;

    private final Deque<Bundle> events = new ArrayDeque<>();
    private volatile boolean collectionEnabled = true;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i(TAG, "Analytics collection " + (enabled ? "enabled" : "disabled"));
    }

    /** Records the event (name plus a copy of its parameters) unless collection is disabled. */
    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            Log.d(TAG, "Dropped (collection disabled): " + name);
            return;
        }
        Bundle event = params == null ? new Bundle() : new Bundle(params);
        event.putString("_event_name", name);
        synchronized (events) {
            if (events.size() == KEEP) events.removeFirst();
            events.addLast(event);
        }
        Log.i(TAG, "Event " + name + " " + event);
    }

    /** The most recent recorded events, oldest first; each bundle holds the name under "_event_name". */
    public List<Bundle> getRecordedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
