/*
 * Builds a buy button as a UiThreadCall. BillingServiceProvider.createPurchaseButton passes the
 * application context and calls runOnUiAndWait, casting the result of compute to View. compute
 * also sets the provider's progress dialog, and the button's click handler calls doPurchase on
 * that provider.
 */
package com.velbetec.payments;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.ui.dialog2.ProgressDialogs;
import app.ui.dialog2.UiThreadCall;
import app.purchase.PurchasePlan2;

class PurchaseButtonTask extends UiThreadCall {

    PurchaseButtonTask(BillingServiceProvider mp, Context ctx, ViewGroup.LayoutParams lp, PurchasePlan2 plan,
                       PurchaseListener pl, String pi, String productName) {
        this.provider = mp;
        this.context = ctx;
        this.params = lp;
        this.plan = plan;
        this.listener = pl;
        this.productId = pi;
        this.productName = productName;

    }



    final BillingServiceProvider provider;
    final Context context;
    final ViewGroup.LayoutParams params;
    final PurchasePlan2 plan;
    final PurchaseListener listener;
    final String productId;
    final String productName;
    @Override
    protected Object compute(Activity ctx) {
        BillingServiceProvider msp = this.provider;
        // Stored on the provider, so each new button replaces the dialog an earlier one set.
        msp.mSpinner = ProgressDialogs.create((byte) 0, ctx,
                "", ctx.getText(R.string.purchase_spinner_text));
        // Uses the application context from createPurchaseButton, while the dialog above uses the
        // activity.
        Button btnBuy = new Button(context);
        btnBuy.setLayoutParams(params);
        btnBuy.setOnClickListener(new ClickHandler(ctx));
        return btnBuy;
    }

    private class ClickHandler implements View.OnClickListener {
        /**
         * Keeps the activity given to compute, since doPurchase needs an Activity and the stored
         * context is the application one.
         */
        ClickHandler(Activity activity) {
            mActivity = activity;
        }

        final Activity mActivity;
        public void onClick(View v) {
            BillingServiceProvider msp = PurchaseButtonTask.this.provider;
            msp.doPurchase(mActivity, plan, listener, productId, productName);
        }
    }




}
