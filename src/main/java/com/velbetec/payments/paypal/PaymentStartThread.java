/*
 * Background thread that builds the PayPal payment off the UI thread and then posts a
 * LaunchCheckoutRunnable to open checkout. Its fields carry the purchase request, which that
 * runnable reads to create the result delegate.
 */
package com.velbetec.payments.paypal;

import android.app.Activity;

import app.purchase.PurchasePlan2;

import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;
import com.velbetec.payments.PurchaseListener;

class PaymentStartThread extends Thread {

	final Activity activity;
	final PurchasePlan2 plan;
	final String ipnUrl;
	final PurchaseListener listener;
	final String sessionId;

	PaymentStartThread(Activity activity, PurchasePlan2 plan, String ipnUrl, PurchaseListener listener, String sessionId) {
		super();
		this.activity = activity;
		this.plan = plan;
		this.ipnUrl = ipnUrl;
		this.listener = listener;
		this.sessionId = sessionId;
	}

	@Override
	public void run() {
						
		// Obtain a reference to the library.
		PayPal checkout = PayPal.getInstance(); 
		// createPayPalPayment reads the sandbox flag set during initialization, which doPurchase
		// handles before starting this thread.
		PayPalPayment payment = PayPalUtils.createPayPalPayment(activity, plan, ipnUrl);
		activity.runOnUiThread(new LaunchCheckoutRunnable(this, checkout, payment));
	}

}
