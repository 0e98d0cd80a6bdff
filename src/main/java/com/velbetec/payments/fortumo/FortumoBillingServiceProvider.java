/*
 * Starts a Fortumo payment by launching FortumoPaymentActivity with the plan and the external
 * permissions as Intent extras; the payment itself then runs in that activity.
 */
package com.velbetec.payments.fortumo;

import android.app.Activity;
import android.content.Intent;

import app.purchase.PurchasePlan2;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.PurchaseListener;

public class FortumoBillingServiceProvider extends BillingServiceProvider {

    /**
     * Both keys are read back by FortumoPaymentActivity, which spells out the plan key as a
     * literal, so a change here must be mirrored there.
     */
    public static final String PURCHASE_PLAN_KEY = "com.velbetec.payments.fortumo.PURCHASE_PLAN_KEY";
    public static final String EXTERNAL_PERMISSIONS = "com.velbetec.payments.fortumo.EXTERNAL_PERMISSIONS";

    private static final FortumoBillingServiceProvider mInstance = new FortumoBillingServiceProvider();

    public static FortumoBillingServiceProvider getInstance() {
        return mInstance;
    }

    @Override
    public void doPurchase(Activity ctx, PurchasePlan2 plan, PurchaseListener listener, String lmsSessionId, String pid) {
        // The Intent is built from the application context but started from the Activity, so no
        // new-task flag is needed.
        Intent intent = new Intent(ctx.getApplicationContext(), FortumoPaymentActivity.class);
        intent.putExtra(PURCHASE_PLAN_KEY, plan.toValues());
        intent.putExtra(EXTERNAL_PERMISSIONS, getExternalPermissions());
        ctx.startActivity(intent);
    }

    @Override
    public boolean retryPurchase(String lmsSessionId, String pid) {
        // Always false.
        return false;
    }
}
