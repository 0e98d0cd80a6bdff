/*
 * Builds the PayPal checkout button through the UiThreadCall base class, keeping all the request
 * data that a click needs in its fields. createPurchaseButton casts what runOnUiAndWait returns to
 * CheckoutButton, so compute must return the view produced by the PayPal library.
 */
package com.velbetec.payments.paypal;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.purchase.PurchasePlan2;
import app.ui.dialog2.UiThreadCall;

import com.paypal.android.MEP.PayPal;
import com.velbetec.payments.PurchaseListener;

class PurchaseButtonFactory extends UiThreadCall {
	
	final PayPalUtils utils;
	final PayPal checkout;
	final Context context;
	final ViewGroup.LayoutParams params;
	final PurchasePlan2 plan;
	final PurchaseListener listener;
	final String sessionId;
	final String ipnUrl;
	
	PurchaseButtonFactory(PayPalUtils utils, PayPal checkoutInstance, Context context, ViewGroup.LayoutParams params,
			PurchasePlan2 plan, PurchaseListener listener, String sessionId, String ipnUrl) {
		super();
		this.utils = utils;
		this.checkout = checkoutInstance;
		this.context = context;
		this.params = params;
		this.plan = plan;
		this.listener = listener;
		this.sessionId = sessionId;
		this.ipnUrl = ipnUrl;
	}

	@Override
	protected Object compute(Activity activity) {
		// The two numeric arguments are passed to the library as they are, to pick the button's
		// appearance and type.
		LinearLayout payPalButton = checkout.getCheckoutButton(context, 1, 0);
		
		payPalButton.setLayoutParams(params);
		
		// The click listener gets this factory and the activity, giving it the plan, listener,
		// session and IPN URL for starting the purchase.
		payPalButton.setOnClickListener(new PurchaseButtonClickListener(this, activity));
		
		return payPalButton;
	}
	
}
