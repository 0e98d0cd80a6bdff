// Stand-in for the Google Analytics v4 SDK's e-commerce Product: the fields a hit carries for one
// product.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {
    private final Map<String, String> fields = new HashMap<>();

    public Product setId(String id) {
        fields.put("id", id);
        return this;
    }

    public Product setName(String name) {
        fields.put("nm", name);
        return this;
    }

    public Product setPrice(double price) {
        fields.put("pr", Double.toString(price));
        return this;
    }

    public Product setQuantity(int quantity) {
        fields.put("qt", Integer.toString(quantity));
        return this;
    }

    /** Puts this product's fields into a hit under the given prefix (e.g. "&pr1"). */
    public void putInto(Map<String, String> params, String prefix) {
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (e.getValue() != null) params.put(prefix + e.getKey(), e.getValue());
        }
    }
}
