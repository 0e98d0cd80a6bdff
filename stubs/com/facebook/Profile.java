// Stand-in for the Facebook SDK (not served): the signed-in user's public profile (id and name).
// Setting the current profile tells every running ProfileTracker.
package com.facebook;

public final class Profile {
    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        ProfileTracker.notifyAll(old, profile);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
