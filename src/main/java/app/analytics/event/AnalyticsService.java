/*
 * Keys the hub's tracker map, where each backend has at most one entry.
 */
package app.analytics.event;

public enum AnalyticsService {
    GOOGLE_ANALYTICS("google"),
    FIREBASE_ANALYTICS("firebase_analytics"),
    MIXPANEL("mixpanel");

    AnalyticsService(String google) {
    }
}
