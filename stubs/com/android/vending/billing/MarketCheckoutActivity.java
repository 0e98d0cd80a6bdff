// Stand-in for the Android Market's checkout page, opened through the purchase intent of the
// Market billing stand-in (MarketBillingService). It shows the item, takes no payment, and the
// order it places is canceled as unpaid.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class MarketCheckoutActivity extends Activity {
    static final String PACKAGE = "package", ITEM = "item", PAYLOAD = "payload", REQUEST = "request";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        TextView text = new TextView(this);
        text.setText(request.getStringExtra(ITEM) + "\nNo payment is taken here: the order is canceled.");
        setContentView(text);
        MarketBillingService.orderCanceled(this, request.getStringExtra(PACKAGE), request.getStringExtra(ITEM),
                request.getStringExtra(PAYLOAD), request.getLongExtra(REQUEST, -1));
        finish();
    }
}
