/*
 * Starts a purchase on click by calling the factory's provider.doPurchase with the activity passed
 * in at construction and the factory's plan, listener, session id and extra, read at click time.
 */
package com.velbetec.payments.turkcell;

import android.app.Activity;
import android.view.View;

/**
 * Starts the purchase of the button's plan.
 */
class PurchaseButtonClickListener implements View.OnClickListener {
	private final PurchaseButtonFactory factory;
	private final Activity activity;

	PurchaseButtonClickListener(PurchaseButtonFactory factory, Activity activity) {
		this.factory = factory;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		factory.provider.doPurchase(activity, factory.plan, factory.listener, factory.sessionId, factory.extra);
	}
}
