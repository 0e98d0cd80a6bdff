/*
 * Starts a purchase on click by calling the button's utils.doPurchase with the activity passed in
 * at construction and the button's plan, purchase listener, LMS session id and user name, read at
 * click time.
 */
package com.velbetec.payments.playstore.utils;

import android.app.Activity;
import android.view.View;

/**
 * Starts the purchase of the button's plan.
 */
class PurchaseButtonClickListener implements View.OnClickListener {
	private final PurchaseButton button;
	private final Activity activity;

	PurchaseButtonClickListener(PurchaseButton button, Activity activity) {
		this.button = button;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		button.utils.doPurchase(activity, button.purchasePlan, button.purchaseListener, button.lmsSessionId, button.userName);
	}
}
