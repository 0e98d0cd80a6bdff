// Stand-in for the Android Market's billing service (in-app billing version 1, the Market app's
// service behind IMarketBillingService), which can't be had on this host. It takes no payment:
// billing is supported, a purchase request opens its checkout page (MarketCheckoutActivity),
// where the order is placed and at once canceled, as an order is that can't be paid; the app hears
// of it as from the Market: an IN_APP_NOTIFY broadcast, then on GET_PURCHASE_INFORMATION a
// PURCHASE_STATE_CHANGED broadcast with the signed order data (purchaseState 1, canceled; signed
// with a key made for this run) and RESPONSE_CODE broadcasts for each request. Nothing is ever
// restored, since nothing was bought. A host makes it reachable as the Market would be installed:
// it binds this service for the action com.android.vending.billing.MarketBillingService.BIND.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;

public class MarketBillingService extends Service {
    static final int RESULT_OK = 0, RESULT_DEVELOPER_ERROR = 5;
    private static final String PREFIX = "com.android.vending.billing.";
    private static long nextId = 1;
    /** Orders by notification id, until the app confirms them. */
    private static final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
    private static KeyPair key;

    private static synchronized long nextId() {
        return nextId++;
    }

    private static void broadcast(Context context, String packageName, Intent intent) {
        context.sendBroadcast(intent.setPackage(packageName));
    }

    private static void respond(Context context, String packageName, long requestId, int code) {
        broadcast(context, packageName, new Intent(PREFIX + "RESPONSE_CODE")
                .putExtra("request_id", requestId).putExtra("response_code", code));
    }

    /** The checkout page's end: the order for the item is placed and canceled, unpaid. */
    static void orderCanceled(Context context, String packageName, String itemId, String payload, long requestId) {
        String notificationId = "notify." + nextId();
        try {
            JSONObject order = new JSONObject().put("notificationId", notificationId)
                    .put("orderId", "market.order." + nextId()).put("packageName", packageName)
                    .put("productId", itemId).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 1);
            if (payload != null) order.put("developerPayload", payload);
            synchronized (orders) {
                orders.put(notificationId, order);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        respond(context, packageName, requestId, RESULT_OK);
        broadcast(context, packageName, new Intent(PREFIX + "IN_APP_NOTIFY").putExtra("notification_id", notificationId));
    }

    private static synchronized String sign(String data) throws GeneralSecurityException {
        if (key == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            key = generator.generateKeyPair();
        }
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    private final IMarketBillingService.Stub binder = new IMarketBillingService.Stub() {
        @Override
        public Bundle sendBillingRequest(Bundle request) {
            Bundle answer = new Bundle();
            String type = request.getString("BILLING_REQUEST");
            String packageName = request.getString("PACKAGE_NAME");
            if (request.getInt("API_VERSION") != 1 || packageName == null || type == null) {
                answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
                return answer;
            }
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            if (type.equals("CHECK_BILLING_SUPPORTED")) return answer;
            long requestId = nextId();
            answer.putLong("REQUEST_ID", requestId);
            String[] notifyIds = request.getStringArray("NOTIFY_IDS");
            Context context = MarketBillingService.this;
            try {
                switch (type) {
                case "REQUEST_PURCHASE":
                    Intent checkout = new Intent(context, MarketCheckoutActivity.class)
                            .putExtra(MarketCheckoutActivity.PACKAGE, packageName)
                            .putExtra(MarketCheckoutActivity.ITEM, request.getString("ITEM_ID"))
                            .putExtra(MarketCheckoutActivity.PAYLOAD, request.getString("DEVELOPER_PAYLOAD"))
                            .putExtra(MarketCheckoutActivity.REQUEST, requestId);
                    answer.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(context, (int) requestId, checkout,
                            PendingIntent.FLAG_UPDATE_CURRENT));
                    return answer;
                case "GET_PURCHASE_INFORMATION":
                    JSONArray list = new JSONArray();
                    synchronized (orders) {
                        for (int i = 0; notifyIds != null && i < notifyIds.length; i++)
                            if (orders.containsKey(notifyIds[i])) list.put(orders.get(notifyIds[i]));
                    }
                    String data = new JSONObject().put("nonce", request.getLong("NONCE")).put("orders", list).toString();
                    broadcast(context, packageName, new Intent(PREFIX + "PURCHASE_STATE_CHANGED")
                            .putExtra("inapp_signed_data", data).putExtra("inapp_signature", sign(data)));
                    break;
                case "CONFIRM_NOTIFICATIONS":
                    synchronized (orders) {
                        for (int i = 0; notifyIds != null && i < notifyIds.length; i++) orders.remove(notifyIds[i]);
                    }
                    break;
                case "RESTORE_TRANSACTIONS":
                    break;
                default:
                    answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
                    return answer;
                }
            } catch (JSONException | GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            respond(context, packageName, requestId, RESULT_OK);
            return answer;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
