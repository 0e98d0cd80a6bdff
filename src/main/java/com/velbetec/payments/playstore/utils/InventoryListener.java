/*
 * Second step of the product-details lookup. After SetupListener has queried the inventory, this
 * callback logs each returned SKU and hands the SKU details map to the ProductListener held by
 * that SetupListener. A failed query is only logged, and the ProductListener is not called.
 */
package com.velbetec.payments.playstore.utils;

import app.telemetry.Logger;

import com.velbetec.payments.playstore.billing.BillingResult;

/**
 * Callback for handling inventory setup (calls global callback upon success)
 */
class InventoryListener implements BillingHelper.InventoryCallback {
	final SetupListener setupListener;

	InventoryListener(SetupListener setupListener){
		this.setupListener = setupListener;
	}

	@Override
	public void onInventoryFinished(BillingResult result,
			Inventory inventory) {

		Logger.info("PlaystoreUtils", "Response Code Of Inventory Is: " + String.valueOf(result.getResponseCode()));
		Logger.info("PlaystoreUtils", "Message Of Inventory Is: " + result.getMessage());

		if (result.isSuccess()) {
			Logger.info("PlaystoreUtils","Inventory successful");

			for (String key : inventory.getSkuDetailsMap().keySet()) {
				Logger.info("PlaystoreUtils","Key is: " + key);
				Logger.info("PlaystoreUtils","Got " + String.valueOf(inventory.getSkuDetailsMap().get(key)));
			}
			setupListener.productListener.onProductsDetails(inventory.getSkuDetailsMap());
		}
	}
}
