package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

import app.analytics.event.EventName;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogHelper;

/** Result handler of the buy confirmation dialog
 * @see com.velbetec.speechtrainer.sp_new_client.ui.SpCategoryBuyActivity
 */
class BuyConfirmListener implements DialogHelper.DialogResultListener {
	final BuyClickListener clickListener;
	final View view;

	/** Creates the handler for the given click handler and clicked button
	 * @param clickListener {@link BuyClickListener}
	 * @param view {@link View}
	 */
	BuyConfirmListener(BuyClickListener clickListener, View view)
	{
		this.clickListener = clickListener;
		this.view = view;
	}
	
	/** Start the purchase when it was confirmed and enable the button again
	 * @param result dialog result, 1 when confirmed
	 * @see com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogHelper
	 */
	@Override
	public void onResult(int result) {
		if (result == 1) {
			TrainerApplication.getDataStore().doPurchase(this.clickListener.product, this.clickListener.activity, this.clickListener.activity.
		createPurchaseHandler(this.clickListener.product));
			TrainerApplication.getAnalyticsTracker().trackPurchaseEvent(EventName.PurchaseActionSelectContent, this.clickListener.product.title, this.clickListener.product.price.longValue());			
		} 
		
		view.setEnabled(true);
	}
}
