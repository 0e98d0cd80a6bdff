package com.velbetec.payments.market;

import android.app.Activity;
import android.os.Handler;

import com.velbetec.payments.playstore.utils.VerificationStatus;

/**
 * Hears the outcome of Market billing requests for one activity. MarketBillingHelper calls it on
 * the activity's handler, whatever thread the outcome came on.
 */
public abstract class MarketObserver {
	final Activity activity;
	final Handler handler;

	public MarketObserver(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChanged(VerificationStatus purchaseState, String itemId, int quantity,
	        long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.PurchaseRequest request,
	        Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactionsRequest request,
	        Consts.ResponseCode responseCode);
}
