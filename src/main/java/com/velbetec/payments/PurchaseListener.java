package com.velbetec.payments;

public interface PurchaseListener {

    /**
     * Called when the purchase starts
     */
    public void onStart();

    /**
     * Called on successful purchase
     */
    public void onSuccess();

    /**
     * Called when the purchase is canceled
     */
    public void onCancel();

    /**
     * Called when an error occurred during the purchase
     */
    public void onFailure(Exception exception, String message);


    /**
     * Called when the purchase ends with an error result
     */

    public void onError(PurchaseResult error);

    /**
     * Called when a unknown exception occurred during the purchase
     */
    public void onException(Exception exception);

    /**
     * Called when the purchase flow completes
     */
    public void onComplete();

    public enum PurchaseResult {

        USER_CANCELED,
        ALREADY_PURCHASED,
        BILLING_UNAVAILABLE,
        ITEM_UNAVAILABLE,
        DEVELOPER_ERROR,
        GENERAL_ERROR,
        ITEM_NOT_OWNED
    }
}
