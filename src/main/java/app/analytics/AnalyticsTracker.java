/*
 * Declares the analytics interface the app calls to report screens, products, purchases and
 * categorized events. Each event method takes an event name, an optional label and an optional
 * numeric value. FirebaseTracker and GaTracker both implement it.
 */
package app.analytics;

import app.analytics.event.EventName;

import java.math.BigDecimal;

public interface AnalyticsTracker {
    void trackProduct(long productId, String productName);
    void trackQuizEvent(EventName action, String label, Long value);
    void trackSettingsEvent(EventName action, String label, Long value);
    void trackLearnEvent(EventName action, String label, Long value);
    void trackCatalogPremiumEvent(EventName action, String label, Long value);
    void trackLevelEvent(EventName action, String label, Long value);
    void trackScreen(String screenName);
    void trackMiscEvent(EventName action, String label, Long value);
    void trackProfileEvent(EventName action, String label, Long value);
    void trackDeepLink(EventName dl, Long status);
    void trackPurchase(long transactionId, String productName, String productCategory, BigDecimal price, String currency);
    void trackTransaction(String transactionId, String affiliation);
    void trackShopEvent(EventName action, String label, Long value);
    void trackRateApp(EventName action, Long value);
    void trackCatalogEvent(EventName action, String label, Long value);
    void trackPurchaseEvent(EventName action, String label, Long value);
    /**
     * The id is attached to later hits. How empty or null ids are handled differs between
     * implementations.
     */
    void setUserId(String userId);
}
