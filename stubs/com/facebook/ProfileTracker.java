// Stand-in for the Facebook SDK (not served): tells its subclass when the current profile changes,
// from creation until stopTracking.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
    private static final List<ProfileTracker> tracking = new ArrayList<>();

    public ProfileTracker() {
        synchronized (tracking) {
            tracking.add(this);
        }
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        synchronized (tracking) {
            tracking.remove(this);
        }
    }

    static void notifyAll(Profile oldProfile, Profile currentProfile) {
        List<ProfileTracker> trackers;
        synchronized (tracking) {
            trackers = new ArrayList<>(tracking);
        }
        for (ProfileTracker tracker : trackers)
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
    }
}
