/*
 * Singleton billing provider that starts the purchase activity with the plan values, session id
 * and sandbox flag as intent extras, and resends reports that the activity saved after a failure.
 * The listener given to createPurchaseButton or doPurchase goes into the static msListener, which
 * the activity calls when it ends, so results reach only the most recently stored listener.
 */
package com.velbetec.payments.bluevia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.purchase.PurchaseApi;
import app.purchase.PurchasePlan2;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.PurchaseListener;

public class BlueViaUtils extends BillingServiceProvider {

    /**
     * Extra keys shared with BlueViaPurchaseActivity, which reads them back in onCreate and
     * onResume.
     */
    public static final String PURCHASE_PLAN_KEY = "PURCHASE_PLAN_KEY";
    public static final String LMS_SESSION_ID = "LMS_SESSION_ID";
    public static final String IS_SANDBOX_KEY = "IS_SANDBOX_KEY";

    private static final BlueViaUtils mInstance = new BlueViaUtils();
    public static BlueViaUtils getInstance() {
        return mInstance;
    }

    static PurchaseListener msListener;


    @Override
    public View createPurchaseButton(final Activity activity, final PurchasePlan2 plan,
            final PurchaseListener listener, final String lmsSessionId,
            final String extraData, final ViewGroup.LayoutParams params) {
        final Context context = activity.getApplicationContext();

        msListener = listener;
        // ButtonFactory builds the button in its compute method through runOnUiAndWait, and the
        // result is cast to View.
        return (View) new ButtonFactory(this, context, params, plan, listener, lmsSessionId, extraData).runOnUiAndWait(activity);
    }

    @Override
    public void doPurchase(Activity activity, PurchasePlan2 plan, PurchaseListener listener, String lmsSessionId, String extraData) {
        Intent purchaseIntent = new Intent(activity, BlueViaPurchaseActivity.class);
        purchaseIntent.putExtra(PURCHASE_PLAN_KEY, plan.toValues());
        purchaseIntent.putExtra(LMS_SESSION_ID, lmsSessionId);
        purchaseIntent.putExtra(IS_SANDBOX_KEY, getUseSandboxPreferenceValue(activity));
        msListener = listener;
        activity.startActivity(purchaseIntent);
    }

    /**
     * Retry the corresponding billing service
     */
    @Override
    public boolean retryPurchase(String lmsSessionId, String purchaseData) {
        // Expects the "orderId@@billerPlanId@@planId" string saved by the activity; "o1@@b2@@7"
        // gives order o1, plan b2 and plan id 7. A string with fewer parts or a non-numeric id
        // throws here, outside the try.
        String[] tokens = purchaseData.split("@@");
        String orderId = tokens[0];
        String blueviaPlanId = tokens[1];
        long planId = Long.parseLong(tokens[2]);
        boolean result;
        try {
            // Any exception from the report becomes false.
            result = PurchaseApi.reportBluePurchase(lmsSessionId, orderId, blueviaPlanId, planId);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }
}
