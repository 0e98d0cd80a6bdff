/*
 * Runs on the UI thread to report the verification outcome to the listener stored in PayPalUtils,
 * with transaction details when it fails.
 */
package com.velbetec.payments.paypal;

class ResultNotifyRunnable implements Runnable {


	final PaymentVerifyThread thread;
	final boolean success;
	final Exception exception;

	ResultNotifyRunnable(PaymentVerifyThread thread, boolean success, Exception exception) {
		this.thread = thread;
		this.success = success;
		this.exception = exception;
	}

	@Override
	public void run() {
		if (success) {
			PayPalUtils.mBuyListener.onComplete();
		} else {
			// The exception may be null when every check returned false without an error.
			String reportMessage = thread.resultListener.formatTransactionDetails(thread.payKey, thread.paymentStatus,
					exception, thread.resultListener.planId);
			PayPalUtils.mBuyListener.onFailure(exception, reportMessage);
		}
	}

}
