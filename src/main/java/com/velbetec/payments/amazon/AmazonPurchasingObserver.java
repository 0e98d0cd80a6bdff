/*
 * Receives Amazon purchasing SDK callbacks for an AmazonBillingServiceProvider and logs each
 * response. User ID replies go to setUserId and purchase replies go to handlePurchaseResponse,
 * while item-data and purchase-update replies are only logged. When the SDK reports it is
 * available, the observer requests the user ID again.
 */
package com.velbetec.payments.amazon;

import android.content.Context;

import app.telemetry.Logger;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;

public class AmazonPurchasingObserver extends BasePurchasingObserver {

    /**
     * Provider that receives user IDs and purchase results; set once in the constructor.
     */
    private AmazonBillingServiceProvider billingProvider;

    public AmazonPurchasingObserver(Context aCtx,
	    AmazonBillingServiceProvider aProvider) {
	super(aCtx);
	billingProvider = aProvider;
    }

    @Override
    public void onGetUserIdResponse(GetUserIdResponse aResponse) {
	Logger.debug("Amazon response", "onGetUserIdResponse: " + aResponse);
	Logger.debug("Amazon response", "RequestId:" + aResponse.getRequestId());
	Logger.debug(
		"Amazon response",
		"IdRequestStatus:" + aResponse.getUserIdRequestStatus());
	// Passes the ID to the provider, waking any thread in waitInitialize; this happens whatever
	// the request status is.
	billingProvider.setUserId(aResponse.getUserId());
    }

    @Override
    public void onItemDataResponse(ItemDataResponse aResponse) {
	Logger.debug("Amazon response", "onItemDataResponse:");
	Logger.debug(
		"Amazon response",
		"ItemDataRequestStatus" + aResponse.getItemDataRequestStatus());
	Logger.debug("Amazon response",
		"ItemDataRequestId" + aResponse.getRequestId());
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse aResponse) {
	Logger.debug("Amazon response", "onPurchaseResponse:");
	Logger.debug("Amazon response",
		"PurchaseRequestStatus:" + aResponse.getPurchaseRequestStatus());
	billingProvider.handlePurchaseResponse(aResponse);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse aResponse) {
	Logger.debug("Amazon response", "onPurchaseUpdatesResponse: "
		+ aResponse);
	Logger.debug(
		"Amazon response",
		"PurchaseUpdatesRequestStatus:"
			+ aResponse.getPurchaseUpdatesRequestStatus());
	Logger.debug("Amazon response",
		"RequestID:" + aResponse.getRequestId());
    }

    @Override
    public void onSdkAvailable(boolean aIsSandboxMode) {
	Logger.debug("Amazon response", "onSdkAvailable: isSandboxMode = "
		+ aIsSandboxMode);
	// A user ID request in addition to the one made by initProvider; each reply comes back through
	// onGetUserIdResponse.
	PurchasingManager.initiateGetUserIdRequest();
    }
}
