/*
 * Forwards each tracking call to every backend tracker held in a static map keyed by
 * AnalyticsService, but only while a static enabled flag is set. init fills the map with a Google
 * Analytics tracker and a Firebase tracker and sets the flag, so it must run before any track call
 * has an effect; until then the flag is false and the map is empty. Every track method loops over
 * the map's values and passes its arguments through unchanged, in HashMap iteration order, which
 * is unspecified. The singleton from getInstance has no fields of its own and works on this shared
 * static state.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;

import app.analytics.event.AnalyticsService;
import app.analytics.event.EventName;

import java.math.BigDecimal;
import java.util.HashMap;

public class AnalyticsHub implements AnalyticsTracker {

    /**
     * Created lazily by getInstance; it holds no state, and all methods read the static fields
     * below.
     */
    private static AnalyticsHub instance;
    /**
     * Starts false, so track calls are dropped until init passes true; each init call overwrites
     * it.
     */
    private static boolean enabled = false;

    /**
     * Holds one tracker per service: registerTracker never replaces an existing entry, so a later
     * init keeps the first tracker stored for each key.
     */
    private final static HashMap<AnalyticsService, AnalyticsTracker> trackers = new HashMap<>();

    private AnalyticsHub() {
    }

    /**
     * TextUtils.isEmpty is true for both null and a zero-length string, so only a non-empty userId
     * is pushed to the tracker. The id is applied before the duplicate check, so it reaches the
     * tracker passed in even when that tracker is not stored.
     */
    private static void registerTracker(AnalyticsService service, AnalyticsTracker tracker, String userId) {
        if (!TextUtils.isEmpty(userId))
            tracker.setUserId(userId);
        if (!trackers.containsKey(service))
            trackers.put(service, tracker);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static AnalyticsHub getInstance() {

        if (instance == null) {
            instance = new AnalyticsHub();
        }

        return instance;
    }

    /**
     * For example, init(ctx, null, id, true) registers both trackers without setting a user id and
     * turns tracking on.
     */
    public static void init(Context context, String userId, String googleAnalyticsTrackingId, boolean enabled) {
        registerTracker(AnalyticsService.GOOGLE_ANALYTICS, GaTracker.getInstance(context, googleAnalyticsTrackingId), userId);
        registerTracker(AnalyticsService.FIREBASE_ANALYTICS, FirebaseTracker.Companion.getInstance(context), userId);

        // Qualified with the class name because the parameter enabled shadows the static field; an
        // unqualified assignment would only change the parameter.
        AnalyticsHub.enabled = enabled;
    }

    @Override
    public void trackProduct(long lessonId, String sKU) {
        // When disabled, the event is discarded, not queued, so events sent before tracking is
        // enabled are lost.
        if (enabled)
            for (AnalyticsTracker tracker : trackers.values()) {
                // HashMap accepts null values, so each entry is checked before dispatch.
                if (tracker != null)
                    tracker.trackProduct(lessonId, sKU);
            }
    }

    @Override
    public void trackQuizEvent(EventName eventName, String value, Long itemId) {
        if (enabled)
            for (AnalyticsTracker tracker : trackers.values())
                if (tracker != null)
                    tracker.trackQuizEvent(eventName, value, itemId);
    }

    @Override
    public void trackSettingsEvent(EventName eventName, String value, Long itemId) {
        if (enabled)
            for (AnalyticsTracker tracker : trackers.values())
                if (tracker != null)
                    tracker.trackSettingsEvent(eventName, value, itemId);
    }

    @Override
    public void trackLearnEvent(EventName eventName, String value, Long itemId) {
        if (enabled)
            for (AnalyticsTracker tracker : trackers.values())
                if (tracker != null)
                    tracker.trackLearnEvent(eventName, value, itemId);
    }


    @Override
    public void trackCatalogPremiumEvent(EventName eventName, String value, Long itemId) {
        if (enabled)
            for (AnalyticsTracker tracker : trackers.values())
                if (tracker != null)
                    tracker.trackCatalogPremiumEvent(eventName, value, itemId);
    }

    @Override
    public void trackLevelEvent(EventName eventName, String value, Long itemId) {
        if (enabled)
            for (AnalyticsTracker tracker : trackers.values())
                if (tracker != null)
                    tracker.trackLevelEvent(eventName, value, itemId);
    }

    @Override
    public void trackScreen(String screenName)
    {

        if (enabled)
            for (AnalyticsTracker tracker : trackers.values())
                if (tracker != null)
                    tracker.trackScreen(screenName);
    }

    @Override
    public void trackMiscEvent(EventName eventName, String value, Long itemId) {
        if (enabled)
            for (AnalyticsTracker tracker : trackers.values())
                if (tracker != null) tracker.trackMiscEvent(eventName, value, itemId);
    }

    @Override
    public void trackProfileEvent(EventName eventName, String value, Long itemId) {
        if (enabled)
            for (AnalyticsTracker tracker : trackers.values())
                if (tracker != null)
                    tracker.trackProfileEvent(eventName, value, itemId);
    }

    /**
     * Deep-link and rate-app events carry no string value, unlike the category methods.
     */
    @Override
    public void trackDeepLink(EventName eventName, Long itemId) {
        if (enabled)
            for (AnalyticsTracker tracker : trackers.values()) {
                if (tracker != null)
                    tracker.trackDeepLink(eventName, itemId);
            }
    }


    /**
     * Passes the BigDecimal total and the currency code through as given; the hub does no rounding
     * or conversion.
     */
    @Override
    public void trackPurchase(long ItemId, String ItemName, String orderId, BigDecimal total, String currencyCode) {
        if (enabled)
            for (AnalyticsTracker tracker : trackers.values()) {
                if (tracker != null)
                    tracker.trackPurchase(ItemId, ItemName, orderId, total, currencyCode);
            }
    }

    @Override
    public void trackTransaction(String orderId, String SKU) {
        if (enabled)
            for (AnalyticsTracker tracker : trackers.values()) {
                if (tracker != null)
                    tracker.trackTransaction(orderId, SKU);
            }
    }


    @Override
    public void trackShopEvent(EventName eventName, String value, Long itemId) {
        if (enabled)
            for (AnalyticsTracker tracker : trackers.values()) {
                if (tracker != null)
                    tracker.trackShopEvent(eventName, value, itemId);
            }
    }


    @Override
    public void trackRateApp(EventName eventName, Long itemId) {
        if (enabled)
            for (AnalyticsTracker tracker : trackers.values()) {
                if (tracker != null)
                    tracker.trackRateApp(eventName, itemId);
            }
    }


    @Override
    public void trackCatalogEvent(EventName eventName, String value, Long itemId) {
        if (enabled)
            for (AnalyticsTracker tracker : trackers.values()) {
                if (tracker != null)
                    tracker.trackCatalogEvent(eventName, value, itemId);
            }
    }


    @Override
    public void trackPurchaseEvent(EventName eventName, String value, Long itemId) {
        if (enabled)
            for (AnalyticsTracker tracker : trackers.values()) {
                if (tracker != null)
                    tracker.trackPurchaseEvent(eventName, value, itemId);
            }
    }

    /**
     * Not gated by enabled, so the id reaches every registered tracker even while tracking is off;
     * unlike registerTracker, it also forwards null or empty ids.
     */
    @Override
    public void setUserId(String uuid) {
        for (AnalyticsTracker tracker : trackers.values())
            if (tracker != null)
                tracker.setUserId(uuid);
    }
}
