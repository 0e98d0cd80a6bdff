/*
 * Drives one Play billing session through a fixed order of calls: startSetup binds the service and
 * reports support, then queryInventory or queryInventoryAsync fetch product details, and purchase
 * launches the store's buy screen. The activity must forward its result to handleActivityResult,
 * which verifies the purchase through the subclass before reporting it. The bound service and the
 * state of the single pending purchase are held in fields shared by these calls, and dispose
 * releases them.
 */
package com.velbetec.payments.playstore.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import app.telemetry.Logger;

import com.android.vending.billing.IInAppBillingService;
import com.velbetec.payments.playstore.billing.BillingResult;
import com.velbetec.payments.playstore.billing.PurchaseInfo;
import com.velbetec.payments.playstore.billing.SkuDetails;
import com.velbetec.payments.playstore.exceptions.BillingException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API 3): setup, product details, the purchase
 * flow and its result. Subclasses verify each purchase's signed data; a purchase counts only when
 * verification accepts it.
 */
public abstract class BillingHelper {
	/**
	 * Only API version 3 and the "inapp" item type are requested, so subscriptions are never
	 * queried or bought.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE = "inapp";
	/**
	 * The array index equals the store's code, for example index 3 holds "3:Billing Unavailable".
	 */
	private static final String[] RESPONSES = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
			+ "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
	/**
	 * Helper codes are looked up at index -1000 minus the code, for example -1003 maps to index 3.
	 */
	private static final String[] HELPER_RESPONSES = ("0:OK/-1001:Remote exception during initialization/"
			+ "-1002:Bad response received/-1003:Purchase signature verification failed/-1004:Send intent failed/"
			+ "-1005:User cancelled/-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error").split("/");

	/**
	 * The application context is kept, so the helper does not hold on to an activity.
	 */
	protected Context context;
	/**
	 * Set on connection and null before setup and after a disconnect; queryInventory and purchase
	 * call it directly, so they need a finished setup.
	 */
	private IInAppBillingService service;
	private ServiceConnection connection;
	private boolean debug;
	private String debugTag = "BillingHelper";
	/**
	 * requestCode, purchasingSku and purchaseCallback describe the single purchase in flight;
	 * starting another purchase overwrites them.
	 */
	private int requestCode;
	private String purchasingSku;
	private PurchaseCallback purchaseCallback;

	/** The key is not used: purchases are verified by verifyPurchase. */
	public BillingHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
	}

	public abstract VerificationResult verifyPurchase(String purchaseData, String signature);

	public void enableDebugLogging(boolean enable, String tag) {
		debug = enable;
		debugTag = tag;
	}

	private void logDebug(String message) {
		if (debug) Logger.debug(debugTag, message);
	}

	/** Binds the billing service; the callback gets code 3 at once when the device has none. */
	public void startSetup(final SetupCallback callback) {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The package is fixed so that only the Play Store can answer the bind.
		serviceIntent.setPackage("com.android.vending");
		// Checking for a service before binding lets a device without one get code 3 at once
		// instead of waiting on a bind that never connects.
		List<?> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
		if (services == null || services.isEmpty()) {
			logDebug("No billing service on this device");
			callback.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
			return;
		}
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				try {
					int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE);
					logDebug("Billing supported: " + response);
					// A nonzero support code is passed through unchanged as the setup result.
					callback.onSetupFinished(new BillingResult(response, response == 0 ? "Setup successful." : "Error checking for billing v3 support."));
				} catch (RemoteException e) {
					callback.onSetupFinished(new BillingResult(-1001, "RemoteException while setting up in-app billing."));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// The binding stays in place; if Android reconnects, onServiceConnected runs again
				// and calls the setup callback again.
				service = null;
			}
		};
		context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
	}

	public void dispose() {
		// dispose unbinds only when a binding was made, and clearing purchaseCallback makes a late
		// handleActivityResult return false.
		if (connection != null) context.unbindService(connection);
		connection = null;
		service = null;
		purchaseCallback = null;
	}

	/** Product details of the given SKUs, from the billing service (after a successful setup). */
	public Inventory queryInventory(List<String> skus) throws BillingException {
		Inventory inventory = new Inventory();
		Bundle query = new Bundle();
		// The SKUs are copied into an ArrayList because that is the list type a Bundle holds.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		try {
			Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE, query);
			int response = responseCode(details);
			if (response != 0) throw new BillingException(response, "Error refreshing inventory (querying prices of items).");
			ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
			if (list != null) {
				// Without a details list the returned inventory is simply empty.
				for (String json : list) inventory.addSkuDetails(SkuDetails.fromJson(ITEM_TYPE, json));
			}
		} catch (RemoteException e) {
			throw new BillingException(-1001, "Remote exception while refreshing inventory.");
		}
		return inventory;
	}

	/** Runs queryInventory on a worker thread and reports on the main thread. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus, final InventoryCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The result starts as success and is replaced by the exception's result; on
				// failure the inventory passed on is null.
				BillingResult result = new BillingResult(0, "Inventory refresh successful.");
				Inventory inventory = null;
				try {
					// When querySkuDetails is false the service is not contacted and an empty
					// inventory is returned.
					inventory = querySkuDetails ? queryInventory(skus) : new Inventory();
				} catch (BillingException e) {
					result = e.getResult();
				}
				final BillingResult finalResult = result;
				final Inventory finalInventory = inventory;
				// The callback is posted to the main looper, so it runs on the UI thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onInventoryFinished(finalResult, finalInventory);
					}
				});
			}
		}, "BillingHelper inventory").start();
	}

	/** Starts Play's purchase screen; the outcome comes to handleActivityResult with requestCode. */
	public void purchase(Activity activity, String sku, int requestCode, PurchaseCallback callback, String payload) {
		try {
			// The payload is passed to the store with the purchase.
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE, payload);
			int response = responseCode(buyIntentBundle);
			// A refused buy intent is reported at once, and the pending-purchase fields stay as
			// they were.
			if (response != 0) {
				callback.onPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// The purchase state is stored before launch so that handleActivityResult can match
			// the result it gets back.
			this.requestCode = requestCode;
			this.purchasingSku = sku;
			this.purchaseCallback = callback;
			logDebug("Launching buy intent for " + sku);
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			callback.onPurchaseFinished(new BillingResult(-1004, "Failed to send intent."), null);
		} catch (RemoteException e) {
			callback.onPurchaseFinished(new BillingResult(-1001, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Handles the purchase screen's result: a purchase the store reports as made is passed to
	 * verifyPurchase, and reported as successful only when that verified it.
	 * @return false when the request code is not that of the purchase in progress
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A different request code, or no pending purchase, returns false so the caller can handle
		// the result itself.
		if (requestCode != this.requestCode || purchaseCallback == null) return false;
		PurchaseCallback callback = purchaseCallback;
		// The callback is cleared before use, so a purchase is reported once and a repeated result
		// returns false.
		purchaseCallback = null;
		if (data == null) {
			callback.onPurchaseFinished(new BillingResult(-1002, "Null data in IAB result"), null);
			return true;
		}
		int response = responseCode(data.getExtras());
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// RESULT_OK with code 0 goes to verification; RESULT_OK with another code reports that
		// code (for example 7, item already owned); RESULT_CANCELED reports -1005; any other
		// result code reports -1006.
		if (resultCode == Activity.RESULT_OK && response == 0) {
			if (purchaseData == null || signature == null) {
				callback.onPurchaseFinished(new BillingResult(-1008, "IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			VerificationResult verification = verifyPurchase(purchaseData, signature);
			// A null verification counts as failed, and the failure result carries the
			// verification so its errors can be read.
			if (verification == null || !verification.isAnyVerified()) {
				callback.onPurchaseFinished(new BillingResult(-1003, "Signature verification failed for sku " + purchasingSku, verification), null);
				return true;
			}
			// PurchaseInfo is built only after verifyPurchase accepted the data.
			callback.onPurchaseFinished(new BillingResult(0, "Success"), PurchaseInfo.fromJson(ITEM_TYPE, purchaseData, signature));
		} else if (resultCode == Activity.RESULT_OK) {
			callback.onPurchaseFinished(new BillingResult(response, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			callback.onPurchaseFinished(new BillingResult(-1005, "User canceled."), null);
		} else {
			callback.onPurchaseFinished(new BillingResult(-1006, "Unknown purchase response."), null);
		}
		return true;
	}

	/** The store puts the code as an int or a long; none means OK. */
	private static int responseCode(Bundle bundle) {
		// Reading the code as a Number covers both Integer and Long; a missing bundle or key gives
		// 0.
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		return code == null ? 0 : ((Number) code).intValue();
	}

	public static String getResponseDescription(int code) {
		// Examples: 7 gives "7:Item Already Owned", -1003 gives "-1003:Purchase signature
		// verification failed", and -1009 (index 9) or -5 (index -5) fall outside the table and
		// give "-1009:Unknown" or "-5:Unknown".
		String[] table = code <= -1000 ? HELPER_RESPONSES : RESPONSES;
		int index = code <= -1000 ? -1000 - code : code;
		if (index >= 0 && index < table.length) return table[index];
		return code + ":Unknown";
	}

	/** Outcome of verifying the purchases of one purchase result. */
	public static class VerificationResult {
		/**
		 * False until a subclass sets it, so a result left untouched counts as not verified.
		 */
		private boolean anyVerified;
		private final List<Exception> errors = new ArrayList<Exception>();

		public void setAnyVerified(boolean anyVerified) {
			this.anyVerified = anyVerified;
		}

		public boolean isAnyVerified() {
			return anyVerified;
		}

		/** Replaces the error kept so far. */
		public void setError(Exception error) {
			// At most one error is kept after a call here.
			errors.clear();
			errors.add(error);
		}

		/**
		 * The live list is returned, not a copy.
		 */
		public List<Exception> getErrors() {
			return errors;
		}
	}

	public interface SetupCallback {
		void onSetupFinished(BillingResult result);
	}

	public interface InventoryCallback {
		void onInventoryFinished(BillingResult result, Inventory inventory);
	}

	public interface PurchaseCallback {
		void onPurchaseFinished(BillingResult result, PurchaseInfo info);
	}
}
