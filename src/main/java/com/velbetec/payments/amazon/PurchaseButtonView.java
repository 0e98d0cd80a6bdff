/*
 * Builds the Amazon purchase Button on the UI thread for createPurchaseButton, holding the plan,
 * listener, session and user data its click listener needs.
 */
package com.velbetec.payments.amazon;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

import app.purchase.PurchasePlan2;
import app.ui.dialog2.ProgressDialogs;
import app.ui.dialog2.UiThreadCall;

import com.velbetec.payments.PurchaseListener;

//representation of the purchase button
class PurchaseButtonView extends UiThreadCall {

	final AmazonBillingServiceProvider provider;
	final Context context;
	final ViewGroup.LayoutParams params;
	final PurchasePlan2 plan;
	final PurchaseListener listener;
	final String sessionId;
	/**
	 * User name passed in from createPurchaseButton.
	 */
	final String extra;

	PurchaseButtonView(AmazonBillingServiceProvider provider, Context context, ViewGroup.LayoutParams params,
			PurchasePlan2 plan, PurchaseListener listener, String sessionId, String extra) {
		super();
		this.provider = provider;
		this.context = context;
		this.params = params;
		this.plan = plan;
		this.listener = listener;
		this.sessionId = sessionId;
		this.extra = extra;
	}

	@Override
	protected Object compute(Activity aCtx) {
 		// Creates the provider's shared mSpinner from the Activity, so verifyPayment has a dialog
 		// to show even when doPurchase was never called.
 		provider.mSpinner =
			ProgressDialogs.create(0, aCtx, "", aCtx.getText(R.string.purchase_spinner_text));
		// The Button itself uses the application context given by the provider, not the Activity.
		final Button ret = new Button(context);
		ret.setLayoutParams(params);
		ret.setOnClickListener(new PurchaseButtonClickListener(this, aCtx));
		return ret;
	}
}
