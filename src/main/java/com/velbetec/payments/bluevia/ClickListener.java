/*
 * Click handler for a BlueVia purchase button that starts a purchase of the factory's plan.
 */
package com.velbetec.payments.bluevia;

import android.app.Activity;
import android.view.View;

/**
 * Starts the BlueVia purchase of the button's plan.
 */
class ClickListener implements View.OnClickListener {
	private final ButtonFactory factory;
	private final Activity activity;

	ClickListener(ButtonFactory factory, Activity activity) {
		this.factory = factory;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The factory's plan, listener, LMS session and extra data are read at click time, not
		// when the listener is built.
		factory.utils.doPurchase(activity, factory.plan, factory.listener, factory.lmsSessionId, factory.extraData);
	}
}
