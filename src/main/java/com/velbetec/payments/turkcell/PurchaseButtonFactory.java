/*
 * Builds a purchase Button for a plan and hands click handling to a PurchaseButtonClickListener
 * that receives this factory and the activity, so the stored provider, plan, listener, session id
 * and extra are what a click works with.
 */
package com.velbetec.payments.turkcell;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

import app.ui.dialog2.UiThreadCall;
import app.purchase.PurchasePlan2;

import com.velbetec.payments.PurchaseListener;

class PurchaseButtonFactory extends UiThreadCall
{
	final Context context;

	final ViewGroup.LayoutParams params;

	final PurchasePlan2 plan;

	final PurchaseListener listener;

	final String sessionId;

	final String extra;
	
	final TurkcellBillingServiceProvider provider;

	PurchaseButtonFactory(TurkcellBillingServiceProvider provider, Context context,
						  ViewGroup.LayoutParams params, PurchasePlan2 plan, PurchaseListener listener, String sessionId,
						  String extra)
	{
		this.provider= provider;
		this.context = context;
		this.params = params;
		this.plan = plan;
		this.listener = listener;
		this.sessionId = sessionId;
		this.extra = extra;
	}

	@Override
	protected Object compute(final Activity activity)
	{
		Button button = new Button(context);
		button.setLayoutParams(params);
		// Passing the factory rather than single values gives the listener every captured field.
		button.setOnClickListener(new PurchaseButtonClickListener(this,activity));
		return button;
	}
}
