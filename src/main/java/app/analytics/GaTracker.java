package app.analytics;

import android.content.Context;
import android.text.TextUtils;

import app.analytics.event.EventCategory;
import app.analytics.event.EventName;

import com.google.android.gms.analytics.a_2;
import com.google.android.gms.analytics.b_2;
import com.google.android.gms.analytics.c_2;
import com.google.android.gms.analytics.d_2;
import com.google.android.gms.analytics.f_2;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Random;

public class GaTracker implements AnalyticsTracker {
    private static AnalyticsTracker instance;

    private HashMap<TrackerType, f_2> trackers;
    private a_2 tracker;
    private String trackingId;
    private String ecommerceTrackingId;
    private String userId;

    private GaTracker(Context context, String trackingId, String ecommerceTrackingId) {
        this.trackers = new HashMap<>();
        this.trackingId = trackingId;
        this.ecommerceTrackingId = ecommerceTrackingId;

        tracker = a_2.i(context.getApplicationContext());
    }

    /**
     * trackingId is only read on the first call; once the singleton exists, later ids are ignored.
     * A null or empty id falls back to the resource value.
     */
    public static synchronized AnalyticsTracker getInstance(Context context, String trackingId) {
        if (null == instance) {
            if (TextUtils.isEmpty(trackingId)) {
                trackingId = context.getResources().getString(StringIds.analytics_tracking_id);
            }
            // The ecommerce id always comes from resources and cannot be overridden by callers.
            String ecommerceTrackingId = context.getResources().getString(StringIds.analytics_commerce_tracking_id);
            instance = new GaTracker(context, trackingId, ecommerceTrackingId);
        }

        return instance;
    }

    /**
     * Each type is looked up once and cached; containsKey is used instead of get, so an entry
     * stored as null is not looked up again.
     */
    private synchronized f_2 getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {
            f_2 t = null;
            if (trackerId.equals(TrackerType.GLOBAL_TRACKER)) {
                t = tracker.l(trackingId);
            } else if (trackerId.equals(TrackerType.ECOMMERCE_TRACKER)) {
                t = tracker.l(ecommerceTrackingId);
            }

            trackers.put(trackerId, t);
        }

        return trackers.get(trackerId);
    }

    /**
     * category and action are stringified here, so both must be non-null.
     */
    private void sendEvent(EventCategory category, EventName action, String label, Long value) {
        sendHit(category.toString(), action.toString(), label, value, null);
    }

    /**
     * A null value is sent as 0. When no tracker is passed, the user id is first pushed to every
     * cached tracker and the hit goes to the global tracker.
     */
    private void sendHit(String category, String action, String label, Long value, f_2 tracker) {
        if (null == value) {
            value = 0l;
        }
        try {
            b_2 builder = new b_2();
            builder.g(category);
            builder.f(action);
            builder.h(label);
            builder.i(value);

            if (null != tracker) {
                if (null != userId) {
                    tracker.t0("&uid", userId);
                }
                tracker.s0(builder.c());
            } else {
                applyUserIdToTrackers();
                getTracker(TrackerType.GLOBAL_TRACKER).s0(builder.c());
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Only trackers already in the cache receive the id; a null id leaves whatever id they last
     * had.
     */
    private void applyUserIdToTrackers() {
        if (null != userId) {
            for (f_2 t : trackers.values()) {
                if (null != t) {
                    t.t0("&uid", userId);
                }
            }
        }
    }

    /*----- AnalyticsTracker implementation -----*/

    @Override
    public void trackProduct(long productId, String productName) {
        com.google.android.gms.analytics.g.a_2 product = new com.google.android.gms.analytics.g.a_2();
        product.b(String.valueOf(productId));
        product.c(productName);

        c_2<d_2> productView = new d_2();
        productView.a(product, "Shop");

        f_2 tracker = getTracker(TrackerType.GLOBAL_TRACKER);
        if (null != tracker) {
            // This path skips sendHit, so the user id is set on the tracker directly.
            if (null != userId) {
                tracker.t0("&uid", userId);
            }
            tracker.u0("PurchaseActivity");
            tracker.s0(productView.c());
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
        f_2 tracker = getTracker(TrackerType.GLOBAL_TRACKER);
        tracker.u0(screenName);
        tracker.s0(new d_2().c());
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
        sendEvent(EventCategory.DL, dl, status.toString(), null);
    }

    @Override
    public void trackPurchase(long productId, String productName, String productCategory, BigDecimal cost, String currency) {
        // Product
        com.google.android.gms.analytics.g.a_2 product = new com.google.android.gms.analytics.g.a_2();
        product.b(String.valueOf(productId));
        product.c(productName);
        product.d(cost.doubleValue());
        product.e(1);

        // Transaction
        String transactionId = String.valueOf(new Random().nextLong());
        com.google.android.gms.analytics.g.b_2 transaction = new com.google.android.gms.analytics.g.b_2("purchase");
        transaction.d(transactionId);
        transaction.c("Play Store");
        transaction.e(cost.doubleValue());

        c_2<d_2> builder = new d_2();
        builder.b(product);
        builder.e(transaction);

        f_2 tracker = getTracker(TrackerType.GLOBAL_TRACKER);
        // This path skips sendHit, so the user id is set on the tracker directly.
        if (null != tracker) {
            if (null != userId) {
                tracker.t0("&uid", userId);
            }
            tracker.t0("&cu", "USD");
            tracker.u0("transaction");
            tracker.s0(builder.c());
        }
    }

    @Override
    public void trackTransaction(String transactionId, String affiliation) {
        // Product
        com.google.android.gms.analytics.g.a_2 product = new com.google.android.gms.analytics.g.a_2();
        product.c(transactionId);

        // Transaction
        com.google.android.gms.analytics.g.b_2 transaction = new com.google.android.gms.analytics.g.b_2(affiliation);

        c_2<d_2> builder = new d_2();
        builder.b(product);
        builder.e(transaction);

        f_2 tracker = getTracker(TrackerType.GLOBAL_TRACKER);
        if (null != tracker) {
            // This path skips sendHit, so the user id is set on the tracker directly.
            if (null != userId) {
                tracker.t0("&uid", userId);
            }
            tracker.u0("PurchaseActivity");
            tracker.s0(builder.c());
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
        this.userId = userId;
        applyUserIdToTrackers();
    }

    public enum TrackerType {
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }
}
