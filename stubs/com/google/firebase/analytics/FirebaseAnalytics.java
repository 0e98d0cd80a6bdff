// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served): logEvent
// keeps each event (name and parameters) in memory (getEvents) and logs it; nothing is uploaded.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<Bundle> events = Collections.synchronizedList(new ArrayList<Bundle>());

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Bundle event = params == null ? new Bundle() : new Bundle(params);
        event.putString("event_name", name);
        events.add(event);
        Log.i("FirebaseAnalytics", "event " + name + " " + event);
    }

    /** Events logged so far, oldest first; each holds its parameters and "event_name". */
    public List<Bundle> getEvents() {
        return events;
    }
}
