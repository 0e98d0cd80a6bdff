package com.velbetec.payments.paypal;

import android.app.Activity;
import android.content.Intent;

import com.paypal.android.MEP.e_2;
import com.paypal.android.MEP.i;

class LaunchCheckoutRunnable implements Runnable {

	final e_2 checkout;
	final i payment;
	final PaymentStartThread thread;
	
	LaunchCheckoutRunnable(PaymentStartThread thread, e_2 checkoutInstance, i payment) {
		this.thread = thread;
		checkout = checkoutInstance;
		this.payment = payment;
	}

	@Override
	public void run() {
		// This runs on the UI thread and registers the activity and listener just before
		// launching, so they belong to this purchase.
		Intent intent = checkout.d(payment, thread.activity, PayPalUtils.createPayPalResultDelegate(thread.activity, thread.listener, thread.sessionId, thread.plan));
		
		thread.activity.startActivity(intent);
	}

}
