// Stand-in for Crashlytics Answers (analytics service): keeps logged event names in memory and logs them.
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Answers {
    private static final Answers INSTANCE = new Answers();
    private final List<String> events = new ArrayList<>();

    public static Answers getInstance() {
        return INSTANCE;
    }

    /**
     * Records the name only, whereas Answers itself sends the event to its service.
     */
    public synchronized void logCustom(CustomEvent event) {
        events.add(event.getCustomEventName());
        Log.d("Answers", "custom event: " + event.getCustomEventName());
    }

    /** Names of the events logged so far, oldest first. */
    public synchronized List<String> getLoggedEvents() {
        return new ArrayList<>(events);
    }
}
