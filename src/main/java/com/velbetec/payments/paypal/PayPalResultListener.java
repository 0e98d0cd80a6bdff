package com.velbetec.payments.paypal;

import app.purchase.PurchasePlan2;
import app.telemetry.Logger;

import com.paypal.android.MEP.PayPalResultDelegate;

import java.io.Serializable;
import java.util.Locale;

/**
 * Being Serializable, it keeps only the session id and plan id, not the plan object.
 */
class PayPalResultListener implements PayPalResultDelegate, Serializable {

	String sessionId;
	final long planId;

	public PayPalResultListener(String sessionId, PurchasePlan2 plan){
		planId = plan.id; 
		this.sessionId = sessionId;
	}
	
	final String formatTransactionDetails(String payKey, String paymentStatus, Exception e, long planId) {
		// Locale.ENGLISH keeps digits ASCII; a null exception prints as "null".
		return String.format(Locale.ENGLISH, "********\nPaypal transaction details:\nPlan ID: %d\nPayment status: %s\nPayment key: %s\nFailure reason: %s\n********\n",
				planId, paymentStatus, payKey, e);
	}
	
	/**
	 * Payment was successful.
	 * 
	 * @param payKey
	 *            the pay key for the payment.
	 * @param paymentStatus
	 *            the status of the payment.
	 */
	@Override
	public void onPaymentSucceeded(String payKey, String paymentStatus) {
		Logger.info("SP_PayPal", String.format("PayPal payment success!. paymentStatus: %s, payKey: %s", paymentStatus, payKey));
		// Verification makes network calls, so it runs on its own thread and this callback returns
		// at once.
		new PaymentVerifyThread(this, payKey, paymentStatus).start();
	}

	/**
	 * Payment failed.
	 * @param paymentStatus
	 *            the status of the payment.
	 * @param correlationID
	 *            the correlation id for the payment.
	 * @param payKey
	 *            the pay key for the payment.
	 * @param errorID
	 *            the PayPal error that occurred.
	 * @param errorMessage
	 *            the error message for the error ID.
	 */
	@Override
	public void onPaymentFailed(String paymentStatus, String correlationID, String payKey, String errorID, String errorMessage) {
		Logger.warning("SP_PayPal", String.format("PayPal payment failed!. paymentStatus: %s, correlationID: %s, payKey: %s, errorID: %s, errorMessage: %s",
						paymentStatus, correlationID, payKey, errorID, errorMessage));
		// A failure reaches the listener as onCancel, the same as a cancel, through the static
		// activity and listener set at launch.
		PayPalUtils.mActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				PayPalUtils.mBuyListener.onCancel();
			}
		});
	}

	/**
	 * Payment was canceled.
	 * @param paymentStatus
	 *            the status of the payment.
	 */
	@Override
	public void onPaymentCanceled(String paymentStatus) {
		Logger.warning("SP_PayPal", "PayPal payment canceled. paymentStatus:"+ paymentStatus);
		PayPalUtils.mActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				PayPalUtils.mBuyListener.onCancel();
			}
		});
	}
}
