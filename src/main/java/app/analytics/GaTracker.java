/*
 * Sends app analytics as Google Analytics hits. Category methods become event hits, while the
 * product, purchase, transaction and screen methods build screen-view hits, some with ecommerce
 * data. One instance is created through the synchronized static getInstance, which reads tracking
 * ids from string resources when none is passed. Trackers are created per TrackerType on first use
 * and cached in a map, and every hit path here goes through the global tracker. The stored user id
 * is copied onto trackers as the &uid field, either on each send or when setUserId runs.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;

import app.analytics.event.EventCategory;
import app.analytics.event.EventName;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Random;

public class GaTracker implements AnalyticsTracker {
    private static AnalyticsTracker instance;

    /**
     * Filled lazily by getTracker and read by applyUserIdToTrackers, which skips null entries.
     */
    private HashMap<TrackerType, Tracker> trackers;
    private GoogleAnalytics tracker;
    private String trackingId;
    private String ecommerceTrackingId;
    private String userId;

    private GaTracker(Context context, String trackingId, String ecommerceTrackingId) {
        this.trackers = new HashMap<>();
        this.trackingId = trackingId;
        this.ecommerceTrackingId = ecommerceTrackingId;

        tracker = GoogleAnalytics.getInstance(context.getApplicationContext());
    }

    /**
     * Only the first call uses its arguments. A null or empty trackingId falls back to the
     * analytics_tracking_id resource, and the ecommerce id always comes from resources. Later
     * calls return the stored instance even when given a different trackingId.
     */
    public static synchronized AnalyticsTracker getInstance(Context context, String trackingId) {
        if (null == instance) {
            if (TextUtils.isEmpty(trackingId)) {
                trackingId = context.getResources().getString(StringIds.analytics_tracking_id);
            }
            String ecommerceTrackingId = context.getResources().getString(StringIds.analytics_commerce_tracking_id);
            instance = new GaTracker(context, trackingId, ecommerceTrackingId);
        }

        return instance;
    }

    /**
     * Creates the tracker for a type on the first request and returns the cached one afterwards.
     * Whatever newTracker returned, even null, is stored, so creation runs once per type.
     */
    private synchronized Tracker getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {
            Tracker t = null;
            if (trackerId.equals(TrackerType.GLOBAL_TRACKER)) {
                t = tracker.newTracker(trackingId);
            } else if (trackerId.equals(TrackerType.ECOMMERCE_TRACKER)) {
                t = tracker.newTracker(ecommerceTrackingId);
            }

            trackers.put(trackerId, t);
        }

        return trackers.get(trackerId);
    }

    private void sendEvent(EventCategory category, EventName action, String label, Long value) {
        // The action must be non-null, because its toString is taken here, outside sendHit's try
        // block.
        sendHit(category.toString(), action.toString(), label, value, null);
    }

    private void sendHit(String category, String action, String label, Long value, Tracker tracker) {
        // A missing value is sent as 0, so trackDeepLink's null value, for example, goes out as 0.
        if (null == value) {
            value = 0l;
        }
        try {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory(category);
            builder.setAction(action);
            builder.setLabel(label);
            builder.setValue(value);

            // With an explicit tracker, only that tracker gets the user id. Otherwise the id is
            // copied to every cached tracker before the hit goes through the global one.
            if (null != tracker) {
                if (null != userId) {
                    tracker.set("&uid", userId);
                }
                tracker.send(builder.build());
            } else {
                applyUserIdToTrackers();
                getTracker(TrackerType.GLOBAL_TRACKER).send(builder.build());
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * A null id leaves the trackers untouched, so any uid set earlier stays on them.
     */
    private void applyUserIdToTrackers() {
        if (null != userId) {
            for (Tracker t : trackers.values()) {
                if (null != t) {
                    t.set("&uid", userId);
                }
            }
        }
    }

    /*----- AnalyticsTracker implementation -----*/

    @Override
    public void trackProduct(long productId, String productName) {
        // Records the product as an impression in the list named Shop on a screen-view hit; only
        // the id and name are set.
        Product product = new Product();
        product.setId(String.valueOf(productId));
        product.setName(productName);

        HitBuilders.HitBuilder<HitBuilders.ScreenViewBuilder> productView = new HitBuilders.ScreenViewBuilder();
        productView.addImpression(product, "Shop");

        Tracker tracker = getTracker(TrackerType.GLOBAL_TRACKER);
        if (null != tracker) {
            if (null != userId) {
                tracker.set("&uid", userId);
            }
            // The screen name stays set on the tracker, so later hits that do not set their own
            // also report it.
            tracker.setScreenName("PurchaseActivity");
            tracker.send(productView.build());
        }
    }

    @Override
    public void trackQuizEvent(EventName action, String label, Long value) {
        sendEvent(EventCategory.QuizCategory, action, label, value);
    }

    @Override
    public void trackSettingsEvent(EventName action, String label, Long value) {
        sendEvent(EventCategory.SettingsCategory, action, label, value);
    }

    @Override
    public void trackLearnEvent(EventName action, String label, Long value) {
        sendEvent(EventCategory.LearnCategory, action, label, value);
    }

    @Override
    public void trackCatalogPremiumEvent(EventName action, String label, Long value) {
        sendEvent(EventCategory.CatalogPremium, action, label, value);
    }

    @Override
    public void trackLevelEvent(EventName action, String label, Long value) {
        sendEvent(EventCategory.Level, action, label, value);
    }

    @Override
    public void trackScreen(String screenName) {
        Tracker tracker = getTracker(TrackerType.GLOBAL_TRACKER);
        // The screen name is set before the hit is built, so the screen view reports it.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void trackMiscEvent(EventName action, String label, Long value) {
        sendEvent(EventCategory.MiscCategory, action, label, value);
    }

    @Override
    public void trackProfileEvent(EventName action, String label, Long value) {
        sendEvent(EventCategory.UserProfile, action, label, value);
    }

    @Override
    public void trackDeepLink(EventName dl, Long status) {
        // The status becomes the label text and the value stays null. For example, status 2 is
        // sent as label "2" with value 0. The status must be non-null for toString.
        sendEvent(EventCategory.DL, dl, status.toString(), null);
    }

    @Override
    public void trackPurchase(long productId, String productName, String productCategory, BigDecimal cost, String currency) {
        // Product
        Product product = new Product();
        product.setId(String.valueOf(productId));
        product.setName(productName);
        // The same cost is used as the unit price and as the revenue, with quantity 1, so a cost
        // of 4.99 reports price 4.99 and revenue 4.99.
        product.setPrice(cost.doubleValue());
        product.setQuantity(1);

        // Transaction
        String transactionId = String.valueOf(new Random().nextLong());
        // The transaction id above is a fresh random long on each call, so two purchases of the
        // same product get different ids.
        ProductAction transaction = new ProductAction("purchase");
        transaction.setTransactionId(transactionId);
        transaction.setTransactionAffiliation("Play Store");
        transaction.setTransactionRevenue(cost.doubleValue());

        HitBuilders.HitBuilder<HitBuilders.ScreenViewBuilder> builder = new HitBuilders.ScreenViewBuilder();
        builder.addProduct(product);
        builder.setProductAction(transaction);

        Tracker tracker = getTracker(TrackerType.GLOBAL_TRACKER);
        if (null != tracker) {
            if (null != userId) {
                tracker.set("&uid", userId);
            }
            tracker.set("&cu", "USD");
            tracker.setScreenName("transaction");
            tracker.send(builder.build());
        }
    }

    @Override
    public void trackTransaction(String transactionId, String affiliation) {
        // Product
        Product product = new Product();
        // The transaction id is carried as the product name, and the affiliation argument becomes
        // the product action string.
        product.setName(transactionId);

        // Transaction
        ProductAction transaction = new ProductAction(affiliation);

        HitBuilders.HitBuilder<HitBuilders.ScreenViewBuilder> builder = new HitBuilders.ScreenViewBuilder();
        builder.addProduct(product);
        builder.setProductAction(transaction);

        Tracker tracker = getTracker(TrackerType.GLOBAL_TRACKER);
        if (null != tracker) {
            if (null != userId) {
                tracker.set("&uid", userId);
            }
            tracker.setScreenName("PurchaseActivity");
            tracker.send(builder.build());
        }
    }

    @Override
    public void trackShopEvent(EventName action, String label, Long value) {
        sendEvent(EventCategory.Shop, action, label, value);
    }

    @Override
    public void trackRateApp(EventName action, Long value) {
        sendEvent(EventCategory.UserRateApp, action, null, value);
    }

    @Override
    public void trackCatalogEvent(EventName action, String label, Long value) {
        sendEvent(EventCategory.Catalog, action, label, value);
    }

    @Override
    public void trackPurchaseEvent(EventName action, String label, Long value) {
        sendEvent(EventCategory.Purchase, action, label, value);
    }

    @Override
    public void setUserId(String userId) {
        // The id is stored first so that applyUserIdToTrackers sees the new value. Trackers
        // created later get it on their next send through sendHit or the product methods.
        this.userId = userId;
        applyUserIdToTrackers();
    }

    /**
     * Keys of the trackers map; each type maps to one of the two tracking ids.
     */
    public enum TrackerType {
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }
}
