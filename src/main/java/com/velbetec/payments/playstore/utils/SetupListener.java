/*
 * First step of the product-details lookup started by PlaystoreUtils.setProductsDetails. Once
 * billing setup succeeds, it queries the inventory with details for the stored SKU list. It passes
 * itself to InventoryListener, which reads productListener from it. A failed setup is only logged.
 */
package com.velbetec.payments.playstore.utils;

import app.telemetry.Logger;

import com.velbetec.payments.ProductListener;
import com.velbetec.payments.playstore.billing.BillingResult;

import java.util.List;

/**
 * Callback for handling setup (calls the inventory retrieving function upon success)
 */
class SetupListener implements BillingHelper.SetupCallback {
	final BillingHelper help;
	final List sku;
	final ProductListener productListener;

	SetupListener(PlaystoreUtils util, BillingHelper h, List sets, ProductListener productListener) {
		this.help = h;
		this.sku = sets;
		this.productListener = productListener;
	}

	@Override
	public void onSetupFinished(BillingResult result) {
		Logger.info("PlaystoreUtils","Response Code Of Setup Is: " + String.valueOf(result.getResponseCode()));
		Logger.info("PlaystoreUtils","Message Of Setup Is: " + result.getMessage());
		if (result.isSuccess()){
			Logger.info("PlaystoreUtils","Setup successful");
			help.queryInventoryAsync(true, (List) sku, new InventoryListener(this));
		}
	}
}
