/*
 * Builds the Play Store purchase button through UiThreadCall; PlaystoreUtils.createPurchaseButton
 * runs it with runOnUiAndWait and casts the returned object to a View. compute makes the Button
 * from the stored application context and layout parameters. It also attaches a
 * PurchaseButtonClickListener that is given this object and the activity, so the plan, listener,
 * session id and user name captured here can be reached from the click listener.
 */
package com.velbetec.payments.playstore.utils;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

import app.ui.dialog2.UiThreadCall;
import app.purchase.PurchasePlan2;

import com.velbetec.payments.PurchaseListener;

/**
 * Helper class for creating the purchase button in the UI thread as it requires access to resources
 */
class PurchaseButton extends UiThreadCall {
	final Context context;
	final ViewGroup.LayoutParams params;
	final PurchasePlan2 purchasePlan;
	final PurchaseListener purchaseListener;
	final String lmsSessionId;
	final String userName;
	final PlaystoreUtils utils;

	PurchaseButton(PlaystoreUtils utils, Context context, ViewGroup.LayoutParams params, PurchasePlan2 purchasePlan, PurchaseListener purchaseListener,
			String lmsSessionId, String userName) {
		super();
		this.utils = utils;
		this.context = context;
		this.params = params;
		this.purchasePlan = purchasePlan;
		this.purchaseListener = purchaseListener;
		this.lmsSessionId = lmsSessionId;
		this.userName = userName;
	}

	@Override
	protected Object compute(Activity activity) {
		Button button = new Button(context);
		button.setLayoutParams(params);
		button.setOnClickListener(new PurchaseButtonClickListener(this, activity));
		button.setText("Buy via Android Playstore");
		return button;
	}
}
