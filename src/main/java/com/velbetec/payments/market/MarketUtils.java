package com.velbetec.payments.market;

import android.app.Activity;
import android.content.Intent;

import app.purchase.PurchaseApi;
import app.purchase.PurchasePlan2;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.PurchaseListener;

/**
 * The Android Market biller (in-app billing version 1): MarketBuyingActivity runs the purchase and
 * reports its outcome to msListener.
 */
public class MarketUtils extends BillingServiceProvider {
	private static final MarketUtils mInstance = new MarketUtils();

	/** Set by each doPurchase, so only the latest purchase's listener hears the outcome. */
	static PurchaseListener msListener;

	public static MarketUtils getInstance() {
		return mInstance;
	}

	@Override
	public void doPurchase(Activity activity, PurchasePlan2 plan, PurchaseListener listener, String lmsSessionId, String userName) {
		msListener = listener;
		Intent intent = new Intent(activity, MarketBuyingActivity.class);
		intent.putExtra("PURCHASE_PLAN_KEY", plan.toValues());
		intent.putExtra("LMS_SESSION_ID", lmsSessionId);
		intent.putExtra("USER_NAME_KEY", userName);
		activity.startActivity(intent);
	}

	/** Reports again a purchase stored by BillingService as signedData@@signature@@planId. */
	@Override
	public boolean retryPurchase(String lmsSessionId, String purchaseData) {
		String[] tokens = purchaseData.split(SEPARETOR);
		try {
			return PurchaseApi.reportAndroidMarketPurchase(lmsSessionId, tokens[0], tokens[1], Long.parseLong(tokens[2]));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
