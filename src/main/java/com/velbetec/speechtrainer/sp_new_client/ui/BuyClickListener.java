package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

import app.analytics.event.EventName;
import app.purchase.PurchasePlan2;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogHelper;

/** Click handler of the buy button
 * @see com.velbetec.speechtrainer.sp_new_client.ui.SpCategoryBuyActivity
 * @see View.OnClickListener
 */
class BuyClickListener implements View.OnClickListener {
	final SpCategoryBuyActivity activity;
	final PurchasePlan2 product;
	
	/** Creates the handler for the given activity and product
	 * @param activity {@link SpCategoryBuyActivity}
	 * @param product {@link PurchasePlan2}
	 */
	BuyClickListener(SpCategoryBuyActivity activity, PurchasePlan2 product)
	{
		this.activity = activity;
		this.product = product;
	}
		
	/**
	 * Start the purchase, asking for confirmation first when required
	 * @param v {@link View} the clicked button, disabled until the action is handled
	 */
	@Override
	public void onClick(View v) {		
		v.setEnabled(false);
		
		if (TrainerApplication.getDataStore().shouldShowBuyConfirmation(activity.getApplicationContext())) {
			String title = activity.getString(StringResources.buy_confirmation_title);
			String text = activity.getString(StringResources.buy_confirmation_text, product.title);		
			DialogHelper.showAlertWithListener(activity, title, text, -2, new BuyConfirmListener(this, v));		
		} else {
			TrainerApplication.getDataStore().doPurchase(product, activity, activity.createPurchaseHandler(product));
			TrainerApplication.getAnalyticsTracker().trackPurchaseEvent(EventName.PurchaseActionSelectContent, product.title, product.price.longValue());
			v.setEnabled(true);
		}	
	}
}
