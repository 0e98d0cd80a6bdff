/*
 * Rebuilds the purchase plan from the launching Intent, enables payment broadcasts with the first
 * permission passed in, then builds, submits and closes on a single payment request.
 */
package com.velbetec.payments.fortumo;

import com.velbetec.speechtrainer.R;

import android.os.Bundle;

import app.telemetry.util.ResourceMaps;
import app.purchase.PurchasePlan2;


import java.util.Map;

import mp.MpUtils;
import mp.PaymentActivity;
import mp.PaymentRequest;

public class FortumoPaymentActivity extends PaymentActivity {

    /**
     * Set in onCreate before startPayment runs, since startPayment reads it.
     */
    private PurchasePlan2 purchasePlan;

    protected void startPayment() {
        // Both maps are looked up by the plan's billerPlanId; a plan with no entry gets null for
        // its service id or secret.
        Map<String, String> serviceIds = ResourceMaps.getMap(this, R.xml.fortumo_biller_id_service_id_mapping);
        Map<String, String> secrets = ResourceMaps.getMap(this, R.xml.fortumo_biller_id_in_app_secret_mapping);
        PaymentRequest.PaymentRequestBuilder builder = new PaymentRequest.PaymentRequestBuilder();
        builder.setService(serviceIds.get(purchasePlan.billerPlanId), secrets.get(purchasePlan.billerPlanId));
        builder.setDisplayString(purchasePlan.title);
        builder.setProductName(purchasePlan.billerPlanId);
        builder.setType(1);
        makePayment(builder.build());
        finish(); //finalize the activity
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is cast to Object[], so the value put there by PurchasePlan2.toValues must
        // arrive as an array.
        purchasePlan = new PurchasePlan2((Object[]) this.getIntent().getSerializableExtra("com.velbetec.payments.fortumo.PURCHASE_PLAN_KEY"));
        MpUtils.enablePaymentBroadcast(
                this,
                getIntent().getExtras().getStringArray(FortumoBillingServiceProvider.EXTERNAL_PERMISSIONS)[0]);
        startPayment(); //start the payment process
    }

}
