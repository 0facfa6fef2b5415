// Stand-in for Crashlytics Answers (not served here): logs each event locally and keeps the latest ones in memory.
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class Answers {
    private static final String TAG = "Answers";
    private static final int KEEP = 200;
    private static final Answers instance = new Answers();

    private final Deque<Object> events = new ArrayDeque<>();

    private Answers() {}

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        record(event);
    }

    public void logLogin(LoginEvent event) {
        record(event);
    }

    /** The most recent events, oldest first. */
    public List<Object> getRecordedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private void record(Object event) {
        synchronized (events) {
            if (events.size() == KEEP) events.removeFirst();
            events.addLast(event);
        }
        Log.i(TAG, String.valueOf(event));
    }
}
