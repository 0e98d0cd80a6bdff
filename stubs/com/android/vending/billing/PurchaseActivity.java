// Stand-in for Google Play's purchase screen, opened through the buy intent of the Play billing
// stand-in (InAppBillingService). It shows the product and its price, takes no payment and answers
// unpaid, as Play does when no purchase is made (RESULT_CANCELED, RESPONSE_CODE 1).
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class PurchaseActivity extends Activity {
    static final String PACKAGE = "package", SKU = "sku", PRODUCT = "product", PAYLOAD = "payload";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String[] product = request.getStringExtra(PRODUCT).split("\\|");
        TextView text = new TextView(this);
        text.setText(product[2] + "\n" + product[0] + " " + product[1] + "\nNo payment is taken here.");
        setContentView(text);
        setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", InAppBillingService.USER_CANCELED));
        finish();
    }
}
