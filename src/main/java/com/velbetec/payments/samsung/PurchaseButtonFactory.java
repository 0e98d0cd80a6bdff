/*
 * Builds the Samsung purchase button on the UI thread, as a UiThreadCall that the provider runs
 * and waits on. compute first stores a spinner dialog in the provider's mSpinner, then returns a
 * plain Button with the given layout params whose clicks go to a PurchaseButtonClickListener
 * holding this factory and the activity.
 */
package com.velbetec.payments.samsung;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

import app.ui.dialog2.ProgressDialogs;
import app.ui.dialog2.UiThreadCall;
import app.purchase.PurchasePlan2;

import com.velbetec.payments.PurchaseListener;

/**
 * Purchase button factory for the Samsung billing service provider.
 *
 */
class PurchaseButtonFactory extends UiThreadCall
{
    /**
     * These values are kept only to be read by the click listener, which receives this factory.
     */
    final Context context;
	final ViewGroup.LayoutParams params;
	final PurchasePlan2 plan;
	final PurchaseListener listener;
	final String sessionId;
	final String extra;
	final PlasmaBillingServiceProvider provider;

	PurchaseButtonFactory(PlasmaBillingServiceProvider provider, Context c, ViewGroup.LayoutParams layout, PurchasePlan2 plan, PurchaseListener l, String sessionId, String extra) {
		this.provider = provider;
		context = c;
		params = layout;
		this.plan = plan;
		listener = l;
		this.sessionId = sessionId;
		this.extra = extra;
	}
	
	@Override
	protected Object compute(Activity activity) {
		// verifyPayment shows and dismisses mSpinner, so the button path must set it just as
		// doPurchase does.
		provider.mSpinner = ProgressDialogs.create(ProgressDialog.STYLE_SPINNER, activity, "",
						activity.getText(R.string.purchase_spinner_text));

        Button purchaseButton = null;
			purchaseButton = new Button(context);
			purchaseButton.setLayoutParams(params);
			purchaseButton.setOnClickListener(new PurchaseButtonClickListener(this, activity));
        return purchaseButton;
	}
}
