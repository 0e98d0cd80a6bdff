// Stand-in for the Google Analytics v4 SDK (com.google.android.gms:play-services-analytics, not
// served): GoogleAnalytics hands out Trackers; every hit sent is kept in memory (getHits) and
// logged, and nothing leaves the device.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /** Hits sent by all trackers, oldest first. */
    public List<Map<String, String>> getHits() {
        return hits;
    }

    void record(Map<String, String> hit) {
        hits.add(hit);
        Log.i("GoogleAnalytics", "hit " + hit);
    }
}
