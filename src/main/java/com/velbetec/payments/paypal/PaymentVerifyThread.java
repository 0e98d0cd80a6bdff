/*
 * Polls the purchase server after PayPal reports success, until the payment is verified or 30
 * seconds have passed. Each error is logged and kept as the last exception. The final outcome is
 * then posted to the activity stored in PayPalUtils, where ResultNotifyRunnable tells the
 * listener.
 */
package com.velbetec.payments.paypal;

import app.purchase.LmsException;
import app.telemetry.Logger;

import java.io.IOException;

import org.xml.sax.SAXException;

class PaymentVerifyThread extends Thread {

	final PayPalResultListener resultListener;
	final String payKey;
	final String paymentStatus;
	
	PaymentVerifyThread(PayPalResultListener resultListener, String payKey, String paymentStatus) {
		super();
		this.resultListener = resultListener;
		this.payKey = payKey;
		this.paymentStatus = paymentStatus;
	}

	@Override
	public void run() {
		Exception lastException = null;
		boolean ok = false;
		long startTime = System.currentTimeMillis();
		// keep polling the server for up to 30 seconds until the payment is verified
		while (!ok && (System.currentTimeMillis() < startTime + 30 * 1000)) {
			try {
				try {
					// Each pass sleeps before asking the server, so the first check comes about
					// 2.5 s after success. With the 30 s window this allows roughly twelve checks.
					Thread.sleep(2500);
				} catch (InterruptedException e) {
				}
				ok = PayPalVerifier.verifyPayment(resultListener.sessionId, payKey, resultListener.planId);
			} catch (LmsException exp) {
				Logger.warning("SP_PayPal", "Error verifying key '%s': %s", payKey, exp.getErrorCode());
				Logger.logException("SP_PayPal", exp);
				// If a later attempt simply returns false, this earlier exception is still the one
				// reported.
				lastException = exp;
			} catch (IOException exp) {
				Logger.errorWithThrowable("SP_PayPal", "Error connecting to LMS:", exp);
				lastException = exp;
			} catch (SAXException exp) {
				Logger.errorWithThrowable("SP_PayPal", "Error parsing LMS result:", exp);
				lastException = exp;
			}
		}
		
		final boolean success = ok;
		final Exception exception = lastException;
		final boolean lmsFailure = exception instanceof LmsException;
		
		// The listener must be called on the UI thread, so the result is posted there rather than
		// delivered from this worker thread.
		PayPalUtils.mActivity.runOnUiThread(new ResultNotifyRunnable(this, success, exception));
	}
	
	
}
