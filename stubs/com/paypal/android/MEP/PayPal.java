// Stand-in for the PayPal Mobile Payments Library (MPL, com.paypal.android.MEP; no artifact is
// served). PayPal cannot be reached from this host: checkout hands the payment to the stand-in
// PayPalActivity, which reports it failed, so no payment is ever made.
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public final class PayPal {
    public static final int ENV_SANDBOX = 0;
    public static final int ENV_LIVE = 1;

    private static PayPal instance;

    private final String appId;
    private final int server;
    private String language;
    private int feesPayer;
    private boolean shippingEnabled;
    private boolean dynamicAmountCalculationEnabled;

    private PayPal(String appId, int server) {
        this.appId = appId;
        this.server = server;
    }

    public static synchronized PayPal initWithAppID(Context context, String appId, int server) {
        instance = new PayPal(appId, server);
        return instance;
    }

    /** Null until initWithAppID has run. */
    public static synchronized PayPal getInstance() {
        return instance;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setFeesPayer(int feesPayer) {
        this.feesPayer = feesPayer;
    }

    public void setShippingEnabled(boolean shippingEnabled) {
        this.shippingEnabled = shippingEnabled;
    }

    public void setDynamicAmountCalculationEnabled(boolean enabled) {
        this.dynamicAmountCalculationEnabled = enabled;
    }

    /** The intent that starts the checkout of the payment; its result goes to the delegate. */
    public Intent checkout(PayPalPayment payment, Context context, PayPalResultDelegate delegate) {
        Intent intent = new Intent(context, PayPalActivity.class);
        intent.putExtra(PayPalActivity.EXTRA_RESULT_DELEGATE, delegate);
        return intent;
    }

    public CheckoutButton getCheckoutButton(Context context, int style, int textType) {
        return new CheckoutButton(context);
    }
}
