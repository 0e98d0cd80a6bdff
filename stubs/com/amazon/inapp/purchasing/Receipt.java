// Stand-in for the Amazon In-App Purchasing SDK v1: receipt of a purchase. This stand-in never
// makes one (no purchase succeeds).
package com.amazon.inapp.purchasing;

public final class Receipt {
    private final String sku;
    private final String itemType;
    private final String subscriptionPeriod;
    private final String purchaseToken;

    Receipt(String sku, String itemType, String subscriptionPeriod, String purchaseToken) {
        this.sku = sku;
        this.itemType = itemType;
        this.subscriptionPeriod = subscriptionPeriod;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
