// Stand-in for the Google Analytics v4 SDK's HitBuilders: builds the parameter map of a hit
// (Measurement Protocol keys), with e-commerce products and product actions.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> params = new HashMap<>();
        private int products;
        private int impressions;

        @SuppressWarnings("unchecked")
        protected T set(String key, String value) {
            if (value != null) params.put(key, value);
            return (T) this;
        }

        public T addProduct(Product product) {
            product.putInto(params, "&pr" + (++products));
            return set("&pr", String.valueOf(products));
        }

        /**
         * Every impression goes into list 1, which takes the name given last; the SDK instead
         * gives each distinct impression list name its own list number.
         */
        public T addImpression(Product product, String impressionList) {
            impressions++;
            set("&il1nm", impressionList);
            product.putInto(params, "&il1pi" + impressions);
            return set("&il1", String.valueOf(impressions));
        }

        public T setProductAction(ProductAction action) {
            action.putInto(params);
            return set("&pa", action.getAction());
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }
}
