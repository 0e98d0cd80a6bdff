/*
 * Base for billers that cannot sell: purchase calls do nothing, retries report false, no button is
 * made, and isDummy reports true.
 */
package com.velbetec.payments;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.purchase.PurchasePlan2;

/**
 * A biller that does not support purchases.
 */
public abstract class DummyBillingServiceProvider extends BillingServiceProvider {

    /**
     * Redeclared abstract, so every subclass must supply showBuyMessage instead of inheriting the
     * base no-op.
     */
    @Override
    public abstract void showBuyMessage(Activity activity);

    @Override
    public boolean isDummy() {
        return true;
    }

    @Override
    public boolean retryPurchase(final String pi, final String productName) {
        return false;
    }

    @Override
    public void doPurchase(Activity activity, PurchasePlan2 plan, PurchaseListener pl, String pi, String productName){
        // do nothing;
    }

    @Override
    public View createPurchaseButton(Activity ctx, PurchasePlan2 plan, PurchaseListener pl, String pi, String productName, ViewGroup.LayoutParams lp) {
        return null;
    }

}
