// Stand-in for Google Play's in-app billing service (the Play Store app's service behind
// IInAppBillingService, API 3), which can't be had on this host. It sells the products listed in
// its own data file (products.properties beside this file, or the file named by the system
// property play.products): isBillingSupported answers OK for in-app items, getSkuDetails prices the
// known product ids, and getBuyIntent opens the stand-in purchase screen (PurchaseActivity), which
// takes no payment. A host makes it reachable as Play would be installed: it binds this service for
// the action com.android.vending.billing.InAppBillingService.BIND of package com.android.vending.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;

public class InAppBillingService extends Service {
    static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5;

    /** Product id to "amount|currency|title|description", read from the data file. */
    static Properties products() {
        Properties products = new Properties();
        String file = System.getProperty("play.products", "stubs/com/android/vending/billing/products.properties");
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            products.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Play billing stand-in: no product data at " + file, e);
        }
        return products;
    }

    /** The product's details as Play gives them (DETAILS_LIST entries). */
    static String details(String sku, String entry) throws JSONException {
        String[] fields = entry.split("\\|");
        BigDecimal amount = new BigDecimal(fields[0]);
        return new JSONObject().put("productId", sku).put("type", "inapp")
                .put("price", ("USD".equals(fields[1]) ? "$" : fields[1] + " ") + amount.toPlainString())
                .put("price_amount_micros", amount.movePointRight(6).longValueExact())
                .put("price_currency_code", fields[1]).put("title", fields[2])
                .put("description", fields.length > 3 ? fields[3] : "").toString();
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle answer = new Bundle();
            ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (skus == null || !"inapp".equals(type)) {
                answer.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
                return answer;
            }
            Properties products = products();
            ArrayList<String> details = new ArrayList<String>();
            try {
                for (String sku : skus) {
                    if (products.containsKey(sku)) details.add(details(sku, products.getProperty(sku)));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            answer.putInt("RESPONSE_CODE", OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            String entry = products().getProperty(sku);
            if (entry == null) {
                answer.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
                return answer;
            }
            Intent buy = new Intent(InAppBillingService.this, PurchaseActivity.class)
                    .putExtra(PurchaseActivity.PACKAGE, packageName).putExtra(PurchaseActivity.SKU, sku)
                    .putExtra(PurchaseActivity.PRODUCT, entry).putExtra(PurchaseActivity.PAYLOAD, developerPayload);
            answer.putInt("RESPONSE_CODE", OK);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, sku.hashCode(), buy,
                    PendingIntent.FLAG_UPDATE_CURRENT));
            return answer;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
