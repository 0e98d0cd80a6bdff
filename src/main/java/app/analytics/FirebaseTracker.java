/*
 * Sends app events to Firebase Analytics. Each category method becomes one logged event, named by
 * the action, whose bundle carries the category, the optional label, the optional value and, once
 * known, the user id. A single instance is created lazily through Companion.getInstance, with
 * double-checked locking on the volatile static field, and all calls share its stored user id.
 * setUserId must run before an event for the id to appear; events logged earlier go out without
 * it.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import app.analytics.event.EventCategory;
import app.analytics.event.EventName;

import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.text.StringsKt;

import java.math.BigDecimal;

public final class FirebaseTracker implements AnalyticsTracker {
    /**
     * Written only inside Companion's synchronized block. It is volatile so that another thread's
     * unsynchronized read in Companion.getInstance sees the fully built object.
     */
    private static volatile FirebaseTracker instance;

    public static final Companion Companion = new Companion();

    public static FirebaseTracker getInstance() {
        return instance;
    }

    public static void setInstance(FirebaseTracker instance) {
        FirebaseTracker.instance = instance;
    }

    private final FirebaseAnalytics firebaseAnalytics;

    /**
     * Starts as an empty string and is never set back to blank or null, so sendEvent can read it
     * without a null check.
     */
    private String userId;

    @Override
    public void setUserId(String userId) {
        boolean isBlank;

        // Null and whitespace-only ids both count as blank; for example " " is ignored and the
        // previous id stays.
        if (userId != null && !StringsKt.isBlank(userId)) {
            isBlank = false;
        } else {
            isBlank = true;
        }

        // Blank ids never replace the stored one
        if (!isBlank) {
            this.userId = userId;
        }
    }

    private FirebaseTracker(Context context) {
        // Uses the application context so the tracker, which is held in a static field, keeps no
        // Activity alive.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        this.firebaseAnalytics = firebaseAnalytics;

        this.userId = "";
    }

    private void sendEvent(EventCategory category, EventName action, String label, Long value) {
        Bundle bundle = new Bundle();
        // The category is always sent; the label and value keys appear only when non-null.
        bundle.putString("category", category.toString());

        if (label != null) {
            bundle.putString("label", label);
        }
        if (value != null) {
            bundle.putLong("value", value.longValue());
        }
        String currentId = userId;
        String nonBlankId = null;
        // The initial empty id is skipped here, so no userID key goes out until setUserId stores a
        // non-blank id.
        if (!StringsKt.isBlank(currentId)) {
            nonBlankId = currentId;
        }
        if (nonBlankId != null) {
            bundle.putString("userID", nonBlankId);
        }

        String eventName;
        // A null action, or one whose toString returns null, is logged under NOT_SPECIFIED instead
        // of failing.
        if (action == null || (eventName = action.toString()) == null) {
            eventName = "NOT_SPECIFIED";
        }

        firebaseAnalytics.logEvent(eventName, bundle);
    }

    @Override
    public void trackProduct(long productId, String productName) {}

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
    public void trackScreen(String screenName) {}

    @Override
    public void trackMiscEvent(EventName action, String label, Long value) {
        sendEvent(EventCategory.MiscCategory, action, label, value);
    }

    @Override
    public void trackProfileEvent(EventName action, String label, Long value) {
        sendEvent(EventCategory.UserProfile, action, label, value);
    }

    @Override
    public void trackDeepLink(EventName action, Long status) {}

    @Override
    public void trackPurchase(long productId, String productName, String productCategory, BigDecimal cost, String currency) {}

    @Override
    public void trackTransaction(String transactionId, String affiliation) {}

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
    public void trackPurchaseEvent(EventName action, String label, Long value) {}

    /**
     * Sends the same event as trackRateApp but takes a primitive rating, which is boxed on the way
     * to sendEvent.
     */
    public void sendRateApp(EventName action, long rate) {
        sendEvent(EventCategory.UserRateApp, action, null, rate);
    }

    public static final class Companion {
        private Companion() {}

        /**
         * The context is only used on the first call; later calls ignore it and return the stored
         * tracker. The second null check inside the lock stops two threads that both saw null from
         * each creating a tracker.
         */
        public final AnalyticsTracker getInstance(Context context) {
            FirebaseTracker tracker = FirebaseTracker.getInstance();
            if(tracker == null) {
                synchronized(this) {
                    tracker = FirebaseTracker.getInstance();
                    if(tracker == null) {
                        FirebaseTracker created = new FirebaseTracker(context);
                        FirebaseTracker.setInstance(created);
                        tracker = created;
                    }
                }
            }
            return tracker;
        }
    }
}
