/*
 * Click handler for an Amazon purchase button that starts a purchase of that button's plan.
 */
package com.velbetec.payments.amazon;

import android.app.Activity;
import android.view.View;

/**
 * Starts the purchase of the button's plan.
 */
class PurchaseButtonClickListener implements View.OnClickListener {
	private final PurchaseButtonView view;
	private final Activity activity;

	PurchaseButtonClickListener(PurchaseButtonView view, Activity activity) {
		this.view = view;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The plan, listener, session and extra data are read from the view when the click
		// happens, not when the listener is built.
		view.provider.doPurchase(activity, view.plan, view.listener, view.sessionId, view.extra);
	}
}
