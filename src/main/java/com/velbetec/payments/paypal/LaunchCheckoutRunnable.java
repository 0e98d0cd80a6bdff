/*
 * Runs on the UI thread, posted by PaymentStartThread, to open the PayPal checkout screen for a
 * prepared payment. It hands PayPal a result delegate built from the thread's activity, listener,
 * session id and plan.
 */
package com.velbetec.payments.paypal;

import android.app.Activity;
import android.content.Intent;

import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;

class LaunchCheckoutRunnable implements Runnable {

	final PayPal checkout;
	final PayPalPayment payment;
	final PaymentStartThread thread;
	
	LaunchCheckoutRunnable(PaymentStartThread thread, PayPal checkoutInstance, PayPalPayment payment) {
		this.thread = thread;
		checkout = checkoutInstance;
		this.payment = payment;
	}

	@Override
	public void run() {
		// createPayPalResultDelegate also stores this activity and listener in PayPalUtils' static
		// fields, and the result callbacks later notify through those fields.
		Intent intent = checkout.checkout(payment, thread.activity, PayPalUtils.createPayPalResultDelegate(thread.activity, thread.listener, thread.sessionId, thread.plan));
		
		thread.activity.startActivity(intent);
	}

}
