package com.velbetec.payments.playstore.utils;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.telemetry.Logger;
import app.util.ext.PackageNameUtils;
import app.purchase.PurchaseApi;
import app.purchase.PurchasePlan2;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.ProductListener;
import com.velbetec.payments.PurchaseListener;
import com.velbetec.payments.playstore.PlayStorePurchaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of generic class for In App Purchases in the app. <br />
 */
public class PlaystoreUtils extends BillingServiceProvider {
	/**
	 * The single instance returned by getInstance.
	 */
	private static final PlaystoreUtils mInstance = new PlaystoreUtils();
	private static final String TAG = "PlaystoreUtils";
	public static final String PURCHASE_PLAN_KEY = "PURCHASE_PLAN_KEY";
	public static final String LMS_SESSION_ID_KEY = "LMS_SESSION_ID";
	public static final String USER_NAME_KEY = "USER_NAME_KEY";
	/**
	 * Static and shared. Each doPurchase call replaces it, so only the latest purchase's listener
	 * is notified.
	 */
	public static PurchaseListener msListener;

	/**
	 * Returns the unique (only instance of) PlaystoreUtils
	 * 
	 * @return instance
	 */
	public static PlaystoreUtils getInstance() {
		return mInstance;
	}

	/**
	 * Creates a device dependent purchase button
	 * @param activity
	 * 			activity to associate the purchase with
	 * @param purchasePlan
	 * 			a plan to purchase
	 * @param listener
	 * 			a listener to get notified on purchase events
	 * @param lmsSessionId
	 * 			a session Id to associate the purchase with
	 * @param userName
	 * 			the current user name
	 * @param layoutParams
	 * 			the layout parameters to set to the button 
	 * @return
	 * 		a purchase button widget
	 */
	@Override
	public View createPurchaseButton(Activity activity, PurchasePlan2 purchasePlan, PurchaseListener listener,
			String lmsSessionId, String userName, ViewGroup.LayoutParams layoutParams) {
		// The button is built with the application context, and this call waits for the UI-thread
		// result.
		return (View) new PurchaseButton(this, activity.getApplicationContext(),
				layoutParams, purchasePlan, listener, lmsSessionId, userName).runOnUiAndWait(activity);
	}

	/**
	 * Service Starts Purchase In Additional Activity 
	 * 
	 * @param activity
	 * 			the activity to start the purchase activity from
	 * @param purchasePlan
	 * 			the plan to purchase
	 * @param listener
	 * 			a listener to get notified on purchase events
	 * @param sessionId
	 * 			a session Id to associate the purchase with
	 * @param userName
	 * 			the current user name
	 */
	@Override
	public void doPurchase(Activity activity, PurchasePlan2 purchasePlan, PurchaseListener listener,
			String sessionId, String userName) {
		Intent intent = new Intent(activity, PlayStorePurchaseActivity.class);
		// Must be assigned before startActivity, because PlayStorePurchaseActivity reports every
		// outcome to this field.
		PlaystoreUtils.msListener = listener;
		Logger.debug(TAG,"Starting PlayStorePurchaseActivity with purchase plan: %s",purchasePlan);
		// Sent as an Object[] so that the activity can rebuild the plan from it.
		intent.putExtra(PURCHASE_PLAN_KEY, purchasePlan.toValues());
		intent.putExtra(LMS_SESSION_ID_KEY, sessionId);
		intent.putExtra(USER_NAME_KEY, userName);
		activity.startActivity(intent);
	}

	/**
	 * @param context
	 * 			Android context
	 * @return
	 *          The url by which market client should be sent for purchasing,
	 *          according to      appPackageName
	 */
	@Override
	public String getStoreUrlForApp(Context context) {
		String appPackageName = PackageNameUtils.packageNameOf(context);
		// The package name fills the format resource's first argument.
		return context.getString(R.string.market_store_url_format, appPackageName);
	}

	/**
	 * Same separator as PlaystoreVerifier uses when storing failed purchases.
	 */
	private static final String SEP = "@@";
	@Override
	public boolean retryPurchase(String sessionID, String string) {

		String[] splitString = string.split(SEP);

		String purchaseData = splitString[0];
		String purchaseSignature = splitString[1];
		long purchasePlanId = Long.parseLong(splitString[2]);

		try {
			PurchaseApi.reportAndroidMarketPurchase(sessionID, purchaseData, purchaseSignature, purchasePlanId);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Initializes the prices of purchase plans, according to the app id ("packageName") provided in initParameters, or else taken from context.
	 * @param context
	 * 				context
	 * @param listener
	 * 				a callback listener to get the retrieved product details
	 */
	@Override
	public void setProductsDetails(Context context, ProductListener listener, PurchasePlan2[] purchasePlans) {
		// This helper is used only for setup and the inventory query, so verifyPurchase returns
		// null.
		BillingHelper helper = new BillingHelper(context, null) {

			@Override
			public BillingHelper.VerificationResult verifyPurchase(String purchaseData,
					String sig) {
				return null;
			}
		};

		// SKU order follows purchasePlans. An empty array queries an empty list.
		List<String> sets = new ArrayList<String>();

		for (int i = 0; i < purchasePlans.length; i++) {
			sets.add(purchasePlans[i].billerPlanId);
			Logger.info(TAG, "Adding sku: " + sets.get(i));
		}

		// Setup then queries the inventory, which in turn calls the listener. If either step
		// fails, it is only logged and the listener is never called.
		helper.startSetup(new SetupListener(this, helper, sets, listener));
	}
}
