package com.velbetec.payments.playstore.utils;

import com.velbetec.payments.playstore.billing.SkuDetails;

import java.util.HashMap;
import java.util.Map;

/**
 * Product details that the store returned for an inventory query, keyed by product id (SKU).
 */
public class Inventory {
	private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();

	void addSkuDetails(SkuDetails details) {
		skuMap.put(details.getProductId(), details);
	}

	public Map<String, SkuDetails> getSkuDetailsMap() {
		return skuMap;
	}
}
