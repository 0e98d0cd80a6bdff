// Stand-in for the Google Analytics v4 SDK's e-commerce ProductAction: an action (such as
// "purchase") with its transaction fields.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {
    private final String action;
    private final Map<String, String> fields = new HashMap<>();

    public ProductAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public ProductAction setTransactionId(String id) {
        fields.put("&ti", id);
        return this;
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        fields.put("&ta", affiliation);
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        fields.put("&tr", Double.toString(revenue));
        return this;
    }

    /** Puts the transaction fields into a hit. */
    public void putInto(Map<String, String> params) {
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (e.getValue() != null) params.put(e.getKey(), e.getValue());
        }
    }
}
