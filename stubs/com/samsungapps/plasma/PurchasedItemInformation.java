// Stand-in for Samsung Apps' Plasma SDK: a purchased item's receipt (this stand-in never makes
// one).
package com.samsungapps.plasma;

public class PurchasedItemInformation {
    private String itemName;
    private String itemId;
    private String paymentId;

    public String getItemName() {
        return itemName;
    }

    public String getItemId() {
        return itemId;
    }

    public String getPaymentId() {
        return paymentId;
    }
}
