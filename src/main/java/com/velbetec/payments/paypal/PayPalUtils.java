/*
 * Provides the PayPal billing provider as one shared instance, with static state that the
 * package's other classes read. Before creating a button or starting a purchase, it makes sure the
 * PayPal library has been initialized for the current sandbox preference. A purchase then runs in
 * this order: PaymentStartThread builds the payment, LaunchCheckoutRunnable opens checkout,
 * PayPalResultListener receives the outcome, and PaymentVerifyThread and ResultNotifyRunnable
 * confirm it with the server and report back. retryPurchase checks an earlier payment again from
 * stored "payKey@@planId" data.
 */
package com.velbetec.payments.paypal;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import app.purchase.PurchasePlan2;
import app.telemetry.Logger;

import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalInvoiceData;
import com.paypal.android.MEP.PayPalInvoiceItem;
import com.paypal.android.MEP.PayPalPayment;
import com.paypal.android.MEP.PayPalResultDelegate;
import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.PurchaseListener;

import java.util.ArrayList;

public class PayPalUtils extends BillingServiceProvider{

	private static final String TAG = "SP_PayPal";

	/** PayPal buy listener */
	static PurchaseListener mBuyListener = null;
	
	private static boolean mIsSandbox;
	
	/**
	 * Written by each createPayPalResultDelegate call, so results go to the activity and listener
	 * of the most recent checkout.
	 */
	static Activity mActivity = null;

	/**
	 * Starts false so that the first restartIfToggledSandbox call always initializes the library,
	 * even when the preference matches the default sandbox flag.
	 */
	private static boolean mIsInitialized = false;
	
	private static final PayPalUtils mInstance = new PayPalUtils();
	
	public static PayPalUtils getInstance(){
		return mInstance;
	}

	public static PayPalPayment createPayPalPayment(Context context, PurchasePlan2 plan, String ipnUrl) {
		PayPalPayment payment = new PayPalPayment();

		payment.setCurrencyType(plan.priceCurrency);

		Resources res = context.getResources();
		// The recipient depends on mIsSandbox, so the library should be initialized before this is
		// called, or the payment may target the wrong environment.
		String appId = res.getString(mIsSandbox?R.string.paypal_buy_sandbox_recipient:R.string.paypal_buy_recipient);
		payment.setRecipient(appId);
		payment.setSubtotal(plan.price);

		payment.setPaymentType(1);		// payment type
		payment.setPaymentSubtype(8);		// payment subtype

		// payment details
		PayPalInvoiceItem purchaseItem = new PayPalInvoiceItem();
		// For example, a plan titled "Pro" with id 42 gives the item name "Pro #42" and the item
		// id "42".
		purchaseItem.setName(plan.title + " #" + Long.toString(plan.id));
		purchaseItem.setID(Long.toString(plan.id));
		// Quantity is 1, so the total price and the unit price are both the plan price.
		purchaseItem.setTotalPrice(plan.price);
		purchaseItem.setUnitPrice(plan.price);
		purchaseItem.setQuantity(1);

		ArrayList<PayPalInvoiceItem> purchaseItems = new ArrayList<PayPalInvoiceItem>();
		purchaseItems.add(purchaseItem);

		PayPalInvoiceData itemsList = new PayPalInvoiceData();
		itemsList.setInvoiceItems(purchaseItems);

		payment.setInvoiceData(itemsList);


		payment.setMerchantName(res.getString(R.string.paypal_merchant_name));
		payment.setDescription(plan.description);
		payment.setIpnUrl(ipnUrl);
		
		Logger.debug(TAG, "PayPay payment details:\nCost: %s %s\nFor: %s\nTo: %s (%s)\nType: %d, %d\nCustom ID: %s\nIPN: %s",
				payment.getSubtotal().toPlainString(), payment.getCurrencyType(), 	payment.getDescription(), payment.getRecipient(), payment.getMerchantName(),
				payment.getPaymentType(), payment.getPaymentSubtype(), 	payment.getCustomID(), payment.getIpnUrl());

		return payment;
	}

	static PayPalResultDelegate createPayPalResultDelegate(Activity activity, PurchaseListener listener, String sesssionId, PurchasePlan2 plan){
		// These static fields are overwritten on every checkout, and the success, failure and
		// cancel paths all read them later from other threads.
		mActivity = activity;
		mBuyListener = listener;
		return new PayPalResultListener(sesssionId, plan);
	}

	private static PayPal getInitializedInstance(Context context, boolean isSandbox){
		Resources res = context.getResources();
		mIsSandbox = isSandbox;
		// Both the app id and the environment argument come from the sandbox flag, so sandbox and
		// live settings are never mixed in one initialization.
		PayPal checkoutInstance = PayPal.initWithAppID(
				context,
				res.getString(mIsSandbox?R.string.paypal_buy_sandbox_app_id:R.string.paypal_buy_app_id),
				mIsSandbox?0:1);
		checkoutInstance.setLanguage(context.getResources().getConfiguration().locale.toString());
		checkoutInstance.setFeesPayer(0);
		checkoutInstance.setShippingEnabled(true);
		checkoutInstance.setDynamicAmountCalculationEnabled(false);
		// The flag is only set after initialization has succeeded; if initWithAppID throws, the
		// next purchase attempt tries again.
		mIsInitialized = true;

		return checkoutInstance;
	}

	/**
	 * The returned instance is ignored here; callers fetch the current one through
	 * PayPal.getInstance().
	 */
	public static void restart(Context context, boolean isSandbox){
		getInitializedInstance(context, isSandbox);
	}

	public static void startPayPalPayment(PurchasePlan2 plan, Activity activity, PurchaseListener listener, String sessionId, String ipnUrl) {
		new PaymentStartThread(activity, plan, ipnUrl, listener, sessionId).start();
	}

	@Override
	public View createPurchaseButton(Activity activity, PurchasePlan2 plan, PurchaseListener listener, String sessionId, String ipnUrl,
			ViewGroup.LayoutParams params) {
		// The application context is used for initialization and for the button, so the library
		// does not hold onto the calling activity.
		Context context = activity.getApplicationContext();
		// This must run before PayPal.getInstance() so that the instance it returns matches the current sandbox
		// preference.
		restartIfToggledSandbox(context);
		PayPal checkoutInstance = PayPal.getInstance();

		return (CheckoutButton) new PurchaseButtonFactory(this,
				checkoutInstance, context, params, plan, listener, sessionId, ipnUrl).runOnUiAndWait(activity);
	}

	@Override
	public void doPurchase(Activity activity, PurchasePlan2 plan, PurchaseListener listener, String sessionId, String ipnUrl) {
		restartIfToggledSandbox(activity.getApplicationContext());
		PayPalUtils.startPayPalPayment(plan, activity, listener, sessionId, ipnUrl);
	}

	protected void restartIfToggledSandbox(Context context){
		boolean useSandbox = getUseSandboxPreferenceValue(context);
		// The library is re-initialized when the preference has flipped or it was never
		// initialized. For example, the first call with preference false finds mIsSandbox false
		// but mIsInitialized false, so it initializes; later calls with false skip this.
		if (useSandbox != mIsSandbox || !mIsInitialized){
			Logger.debug(TAG, "Use Paypal sandbox = " + useSandbox + ", used to be " +mIsSandbox);
			mIsSandbox = useSandbox;
			PayPalUtils.restart(context, useSandbox);
		}
	}

	@Override
	public boolean retryPurchase(String sessionId, String data) {
		// For example, "abc@@42" gives payKey "abc" and planId 42. Parsing happens outside the
		// try, so a missing separator or a non-numeric plan id throws to the caller instead of
		// returning false.
		String[] dataArray = data.split("@@");
		//PayKey, planId
		String payKey = dataArray[0];
		long planId = Long.parseLong(dataArray[1]);

		try {
			// Network, parse and server errors all come back as false, so the caller cannot tell
			// them apart from a payment that was not verified.
			return PayPalVerifier.verifyPayment(sessionId, payKey, planId);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
}
