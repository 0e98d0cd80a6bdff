// Stand-in for the PayPal Mobile Payments Library: receives the outcome of a checkout. It travels
// in the checkout intent, so it must be Serializable.
package com.paypal.android.MEP;

import java.io.Serializable;

public interface PayPalResultDelegate extends Serializable {
    void onPaymentSucceeded(String payKey, String paymentStatus);

    void onPaymentFailed(String paymentStatus, String correlationID, String payKey, String errorID, String errorMessage);

    void onPaymentCanceled(String paymentStatus);
}
