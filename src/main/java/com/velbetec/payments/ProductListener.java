package com.velbetec.payments;

import com.velbetec.payments.playstore.billing.SkuDetails;

import java.util.Map;

/**
 * Receives the store's product details (price, title) for the purchase plans, keyed by biller
 * plan id (SKU).
 */
public interface ProductListener {
    void onProductsDetails(Map<String, SkuDetails> productsDetails);
}
