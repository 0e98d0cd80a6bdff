// Stand-in for the PayPal Mobile Payments Library's checkout activity: PayPal cannot be reached
// from this host, so it reports the payment failed to the result delegate and closes.
package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

public class PayPalActivity extends Activity {
    static final String EXTRA_RESULT_DELEGATE = "com.paypal.android.MEP.RESULT_DELEGATE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayPalResultDelegate delegate = (PayPalResultDelegate) getIntent().getSerializableExtra(EXTRA_RESULT_DELEGATE);
        if (delegate != null)
            delegate.onPaymentFailed("FAILED", null, null, "NETWORK_UNAVAILABLE", "PayPal cannot be reached");
        finish();
    }
}
