// Stand-in for Google Play's purchase screen, opened through the buy intent of the Play billing
// stand-in (InAppBillingService). It shows the product and its price and takes no payment: it
// answers as Play does when it hands back an order (RESULT_OK, INAPP_PURCHASE_DATA and
// INAPP_DATA_SIGNATURE), but the order is signed with this stand-in's own digest rather than
// Google's key, so no licence server accepts it as paid.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class PurchaseActivity extends Activity {
    static final String PACKAGE = "package", SKU = "sku", PRODUCT = "product", PAYLOAD = "payload";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String sku = request.getStringExtra(SKU);
        String[] product = request.getStringExtra(PRODUCT).split("\\|");
        TextView text = new TextView(this);
        text.setText(product[2] + "\n" + product[0] + " " + product[1] + "\nNo payment is taken here.");
        setContentView(text);
        try {
            long now = System.currentTimeMillis();
            String order = new JSONObject().put("orderId", "STANDIN." + UUID.randomUUID())
                    .put("packageName", request.getStringExtra(PACKAGE)).put("productId", sku)
                    .put("purchaseTime", now).put("purchaseState", 0)
                    .put("developerPayload", request.getStringExtra(PAYLOAD))
                    .put("purchaseToken", "standin:" + Long.toHexString(now) + ":" + sku).toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(order.getBytes(StandardCharsets.UTF_8));
            setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", InAppBillingService.OK)
                    .putExtra("INAPP_PURCHASE_DATA", order)
                    .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(digest, Base64.NO_WRAP)));
        } catch (JSONException | NoSuchAlgorithmException e) {
            setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
        }
        finish();
    }
}
