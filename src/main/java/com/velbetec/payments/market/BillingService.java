/*
 * Sends requests to the Market in-app billing service over its binder and routes the answers back.
 * Each BillingRequest subclass builds a request Bundle; send runs it on the bound
 * IMarketBillingService, and sendOrQueue otherwise binds and parks it in a static queue that
 * onServiceConnected drains. Requests that get a request id wait in a static map until a
 * RESPONSE_CODE intent reaches handleCommand, which passes the response to that request's
 * onResponse. PURCHASE_STATE_CHANGED intents are verified on a worker thread, reported through
 * MarketBillingHelper, their failures saved to preferences, and their notification ids confirmed
 * back to the Market.
 */
package com.velbetec.payments.market;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import app.purchase.LmsException;
import app.purchase.PurchasePlan2;
import app.telemetry.Logger;

import com.velbetec.payments.market.Consts.ResponseCode;
import com.velbetec.payments.playstore.utils.verification.PurchaseDataParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class BillingService extends Service implements ServiceConnection {

	/**
	 * This class represents a request that is sent to the Market application.
	 */
	public abstract class BillingRequest {
		/**
		 * Start id of the service command that caused this request; requests created by the app
		 * use -1, which never raises the id processPendingRequests stops the service with.
		 */
		private final int startId;

		/**
		 * Set by send from runRequest's return value; a negative id means send does not track the
		 * request for a later response.
		 */
		protected long requestId;

		public BillingRequest(int startId) {
			this.startId = startId;
		}

		public int getStartId() {
			return startId;
		}

		/**
		 * Runs the request if the billing service is bound.
		 * 
		 * @return false if the service is not bound or crashed while running
		 *         the request
		 */
		public boolean send() {
			Logger.debug("SP MB_BillingService", getClass().getSimpleName());
			// billingService is the static binder set in onServiceConnected and cleared on
			// disconnect or remote crash; without it nothing is run and false tells sendOrQueue to
			// bind.
			if (billingService != null) {
				try {
					requestId = runRequest();
					Logger.debug("SP MB_BillingService", "request id: " + requestId);
					// Only ids of zero or more are kept, so completeRequest can find this request
					// when the Market answers with a RESPONSE_CODE intent.
					if (requestId >= 0) {
						pendingRequestsById.put(requestId, this);
					}
					// True even for a negative id, since the remote call itself went through.
					return true;
				} catch (RemoteException e) {
					onRemoteCrash(e);
					return false;
				}
			}
			return false;
		}

		/**
		 * Sends the request, or binds to the billing service and queues it
		 * until the service is connected.
		 */
		public boolean sendOrQueue() {
			if (send()) {
				return true;
			}
			// When the bind starts, the request waits in pendingRequests until onServiceConnected
			// drains the queue; if binding fails, the caller gets false and nothing is queued.
			if (bindMarketService()) {
				pendingRequests.add(this);
				return true;
			}
			return false;
		}

		protected abstract long runRequest() throws RemoteException;

		protected void logResponse(String method, Bundle response) {
			// Bundle.getInt yields 0 when RESPONSE_CODE is absent, and that 0 is what gets
			// converted and logged.
			int result = response.getInt("RESPONSE_CODE");
			ResponseCode responseCode = ResponseCode.fromCode(result);
			Logger.debug("SP MB_BillingService", method + " received " + responseCode.toString());
		}

		protected Bundle createRequestBundle(String requestType) {
			final Bundle request = new Bundle();
			request.putString("BILLING_REQUEST", requestType);
			request.putInt("API_VERSION", 1);
			request.putString("PACKAGE_NAME", getPackageName());
			return request;
		}

		protected void onRemoteCrash(RemoteException e) {
			Logger.warning("SP MB_BillingService", "remote billing service crashed");
			// Dropping the shared binder makes later send calls return false, so sendOrQueue binds
			// again instead of calling a dead binder.
			billingService = null;
		}

		/**
		 * Empty by default, so only purchase and restore requests react when completeRequest
		 * delivers a response.
		 */
		protected void onResponse(ResponseCode response) {
		}
	}

	public class CheckBillingSupportedRequest extends BillingRequest {

		public CheckBillingSupportedRequest() {
			super(-1);
		}

		@Override
		protected long runRequest() throws RemoteException {
			Bundle request = createRequestBundle("CHECK_BILLING_SUPPORTED");
			Bundle response = billingService.sendBillingRequest(request);
			int responseCode = response.getInt("RESPONSE_CODE");
			Logger.debug("SP MB_BillingService", "CheckBillingSupported response code: " + ResponseCode.fromCode(responseCode));
			// Only a code equal to RESULT_OK's ordinal counts as supported, and the answer is
			// stored through MarketBillingHelper rather than through onResponse.
			boolean billingSupported = (responseCode == ResponseCode.RESULT_OK.ordinal());
			MarketBillingHelper.setBillingSupported(billingSupported);
			// Returning the invalid id keeps this request out of pendingRequestsById, since its
			// result is already handled here.
			return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
		}
	}

	public class ConfirmNotificationsRequest extends BillingRequest {
		final String[] notificationIds;

		/**
		 * @param startId
		 *            an identifier for the invocation instance of this service.
		 */
		public ConfirmNotificationsRequest(int startId, String[] notificationIds) {
			super(startId);
			this.notificationIds = notificationIds;
		}

		@Override
		protected long runRequest() throws RemoteException {
			Bundle request = createRequestBundle("CONFIRM_NOTIFICATIONS");
			request.putStringArray("NOTIFY_IDS", notificationIds);
			Bundle response = billingService.sendBillingRequest(request);
			logResponse("confirmNotifications", response);
			// Without a REQUEST_ID in the reply the invalid id is returned, so the request is not
			// tracked.
			return response.getLong("REQUEST_ID",
			        Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}
	}

	public class GetPurchaseInformationRequest extends BillingRequest {
		long nonce;
		final String[] notificationIds;

		/**
		 * @param startId
		 *            an identifier for the invocation instance of this service.
		 */
		public GetPurchaseInformationRequest(int startId, String[] notificationIds) {
			super(startId);
			this.notificationIds = notificationIds;
		}

		@Override
		protected void onRemoteCrash(RemoteException e) {
			super.onRemoteCrash(e);
			// The nonce created in runRequest is discarded when the call crashes, so it does not
			// stay registered with PurchaseDataParser.
			PurchaseDataParser.removeNonce(nonce);
		}

		@Override
		protected long runRequest() throws RemoteException {
			// The nonce is stored in the field before the remote call, so onRemoteCrash can remove
			// exactly this nonce if sendBillingRequest throws.
			nonce = PurchaseDataParser.generateNonce();
			Bundle request = createRequestBundle("GET_PURCHASE_INFORMATION");
			request.putLong("NONCE", nonce);
			request.putStringArray("NOTIFY_IDS", notificationIds);
			Bundle response = billingService.sendBillingRequest(request);
			logResponse("getPurchaseInformation", response);
			return response.getLong("REQUEST_ID",
			        Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}
	}

	public class PurchaseRequest extends BillingRequest {
		public final String productId;
		public final String developerPayload;

		public PurchaseRequest(String itemId, String developerPayload) {
			super(-1);
			productId = itemId;
			Logger.debug("SP MB_BillingService", "RequestPurchase for product ID " + itemId);
			this.developerPayload = developerPayload;
		}

		@Override
		protected long runRequest() throws RemoteException {
			Bundle requestBundle = createRequestBundle("REQUEST_PURCHASE");
			requestBundle.putString("ITEM_ID", productId);
			// The payload key is added only when a payload was given.
			if (developerPayload != null) {
				requestBundle.putString("DEVELOPER_PAYLOAD", developerPayload);
			}
			Bundle response = billingService.sendBillingRequest(requestBundle);

			PendingIntent pendingIntent = response
			        .getParcelable("PURCHASE_INTENT");
			// Without a PURCHASE_INTENT no checkout screen can be launched, so the invalid id is
			// returned and the purchase is never tracked for a response.
			if (pendingIntent == null) {
				Logger.error("SP MB_BillingService", "Error with requestPurchase");
				return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
			} else {
				Intent intent = new Intent();
				// Launches the checkout screen from the pending intent; its results come back
				// later as intents handled by handleCommand.
				MarketBillingHelper.startIntent(pendingIntent, intent);
			}
			return response.getLong("REQUEST_ID",
			        Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		protected void onResponse(ResponseCode response) {
			// Called by completeRequest when the Market's RESPONSE_CODE carries this request's id.
			MarketBillingHelper.notifyPurchaseResponse(BillingService.this, this, response);
		}
	}

	public class RestoreTransactionsRequest extends BillingRequest {
		long nonce;

		public RestoreTransactionsRequest() {
			super(-1);
		}

		@Override
		protected void onRemoteCrash(RemoteException e) {
			super.onRemoteCrash(e);
			// Same nonce cleanup as GetPurchaseInformationRequest, for the nonce made in this
			// request's runRequest.
			PurchaseDataParser.removeNonce(nonce);
		}

		@Override
		protected long runRequest() throws RemoteException {
			nonce = PurchaseDataParser.generateNonce();
			Bundle request = createRequestBundle("RESTORE_TRANSACTIONS");
			request.putLong("NONCE", nonce);
			Bundle response = billingService.sendBillingRequest(request);
			logResponse("restoreTransactions", response);
			return response.getLong("REQUEST_ID",
			        Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);

		}

		@Override
		protected void onResponse(ResponseCode response) {
			MarketBillingHelper.notifyRestoreResponse(BillingService.this, this, response);
		}
	}

	/**
	 * Static, so the queue of requests waiting for a connection is shared by every BillingService
	 * instance, including those created with new and attach; drained in FIFO order.
	 */
	private static LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();
	/**
	 * Requests awaiting a RESPONSE_CODE intent, keyed by the Market's request id; completeRequest
	 * removes each entry when its answer arrives.
	 */
	private static HashMap<Long, BillingRequest> pendingRequestsById = new HashMap<Long, BillingRequest>();

	/**
	 * Static binder shared by all instances; null until the first connection and again after a
	 * disconnect or remote crash.
	 */
	private static com.android.vending.billing.IMarketBillingService billingService;

	/**
	 * Binds to the Market billing service by calling
	 * {@link android.content.Context#bindService Context.bindService}.
	 * 
	 * @return boolean indicating the result of the bind operation.
	 */
	private boolean bindMarketService() {
		try {
			Logger.debug("SP MB_BillingService", "binding to Market billing service");
			Intent service = new Intent("com.android.vending.billing.MarketBillingService.BIND");
			// Android 5 and later bind only explicit service intents: the Market app's package
			service.setPackage("com.android.vending");
			// This object is the ServiceConnection, so its onServiceConnected receives the binder
			// and sends the queue.
			boolean bindResult = bindService(service, this, Context.BIND_AUTO_CREATE);
			if (bindResult) {
				return true;
			} else {
				Logger.error("SP MB_BillingService", "Could not bind to service.");
			}
		} catch (SecurityException e) {
			Logger.error("SP MB_BillingService", "Security exception: " + e);
		}
		return false;
	}

	/**
	 * Handles completing a request that is no longer pending.
	 */
	private void completeRequest(long requestId, ResponseCode response) {
		response.ordinal();
		// An unknown id, including -1 from a RESPONSE_CODE intent without request_id, finds no
		// request and is only removed.
		BillingRequest request = pendingRequestsById.get(requestId);
		if (request != null) {
			Logger.debug("SP MB_BillingService", request.getClass().getSimpleName() + ": " + response);
			request.onResponse(response);
		}
		pendingRequestsById.remove(requestId);
	}

	/**
	 * Confirms the given notifications to the Market application.
	 * 
	 * @param notificationIds
	 *            a list of notification ID strings sent from the Market
	 *            application or null if none.
	 * @return true if the request was sent or queued, false otherwise
	 */
	private boolean confirmNotifications(int startId, String[] notificationIds) {
		return new ConfirmNotificationsRequest(startId, notificationIds).sendOrQueue();
	}

	/**
	 * Requests the purchase state for the specified notification IDs.
	 * 
	 * @param notificationIds
	 *            an array of notification ID strings sent to the Market
	 *            application
	 */
	private boolean getPurchaseInformation(int startId, String[] notificationIds) {
		return new GetPurchaseInformationRequest(startId, notificationIds).sendOrQueue();
	}

	private void purchaseStateChanged(int startId, final String signedData,
	        final String signature) {
		// Plan and payload are read on the calling thread before the worker starts, so the worker
		// uses the values current when the intent arrived.
		final PurchasePlan2 plan = MarketBillingHelper.getCurrentPlan();
		final String payload = MarketBillingHelper.getCurrentPayload();
		Logger.debug("SP MB_BillingService", "purchaseStateChanged: startId '%d', signedData '%s', signature '%s'.",
		        startId, signedData, signature);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Parsing and signature checks run on a new thread; the preferences handle is taken first
		// on the calling thread.
		new Thread() {
			@Override
			public void run() {
				ArrayList<PurchaseDataParser.VerifiedPurchase> purchases =
				        PurchaseDataParser.parseSignedPurchases(signedData, signature, payload, plan);
				// A null result ends here: no listener is told and no notification is confirmed.
				if (purchases == null) {
					return;
				}

				ArrayList<String> notifyList = new ArrayList<String>();
				SharedPreferences.Editor editor = prefs.edit();
				for (PurchaseDataParser.VerifiedPurchase vp : purchases) {
					if (vp.notificationId != null) {
						notifyList.add(vp.notificationId);
					}

					if (vp.error != null) {
						// Joins signed data, signature and plan id with @@, so data D, signature S
						// and plan p7 give D@@S@@p7.
						String exceptionData =
						        signedData + "@@" + signature
						                + "@@" + plan.id;
						if (vp.error instanceof LmsException) {
							int errorCode = ((LmsException) vp.error).getErrorCode();
							// LMS codes 103 and 104 save nothing; any other code overwrites the
							// stored data and code, so with several failing purchases only the
							// last one remains.
							if (errorCode == 104
							        || errorCode == 103) {
							} else {
								editor.putString("com.velbetec.lms.services.PURCHASE_DATA", exceptionData);
								editor.putInt("com.velbetec.lms.services.LMS_ERROR_CODE", errorCode);
								editor.commit();
							}
						} else {
							// Any other verification error is recorded with
							// error code -1.
							editor.putString("com.velbetec.lms.services.PURCHASE_DATA", exceptionData);
							editor.putInt("com.velbetec.lms.services.LMS_ERROR_CODE", -1);
							editor.commit();
						}
					}

					// Each parsed purchase, failed ones included, is reported with quantity 1.
					MarketBillingHelper.notifyPurchase(BillingService.this, vp.state, vp.productId, vp.orderId,
					        1,
					        vp.purchaseTime, vp.developerPayload);
				}

				// Ids are confirmed only after every purchase is reported; confirmNotifications
				// queues and binds when no binder is connected.
				if (!notifyList.isEmpty()) {
					String[] notifyIds = notifyList.toArray(new String[notifyList.size()]);
					confirmNotifications(startId, notifyIds);
				}
			}
		}.start();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Each Market intent is handled under its start id, which processPendingRequests later
		// passes to stopSelf.
		handleCommand(intent, startId);
	}

	public void attach(Context context) {
		// Gives a BillingService created with new a base Context, so bindService, getPackageName
		// and preferences work without the system starting the service.
		attachBaseContext(context);
	}

	/**
	 * Processes a command sent by the Market application.
	 * 
	 * @param intent
	 *            the intent containing the command
	 */
	public void handleCommand(Intent intent, int startId) {
		if (intent == null) {
			Logger.warning("SP MB_BillingService", "handleCommand() startId: " + startId
			        + " was called with intent NULL.");
			return;
		}

		String action = intent.getAction();
		Logger.debug("SP MB_BillingService", "handleCommand() action: " + action);
		// The action string picks the handler; an unknown action is ignored.
		if ("com.velbetec.android.market.billings.CONFIRM_NOTIFICATION".equals(action)) {
			String[] notifyIds = intent.getStringArrayExtra("notification_id");
			confirmNotifications(startId, notifyIds);
		} else if ("com.velbetec.android.market.billings.GET_PURCHASE_INFORMATION".equals(action)) {
			String notifyId = intent.getStringExtra("notification_id");
			// The single id is wrapped in a one-element array; a missing extra gives an array
			// holding null.
			getPurchaseInformation(startId, new String[] {
				notifyId
			});
		} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
			String signedData = intent.getStringExtra("inapp_signed_data");
			String signature = intent.getStringExtra("inapp_signature");
			purchaseStateChanged(startId, signedData, signature);
		} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			long requestId = intent.getLongExtra(
			        "request_id",
			        -1L);
			// A missing response_code is treated as RESULT_ERROR.
			int responseCodeIndex = intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal());
			ResponseCode responseCode = ResponseCode.fromCode(responseCodeIndex);
			completeRequest(requestId, responseCode);
		}
	}

	/**
	 * Checks whether in-app billing is supported.
	 */
	public boolean checkBillingSupported() {
		return new CheckBillingSupportedRequest().sendOrQueue();
	}

	public boolean requestPurchase(String itemId, String developerPayload) {
		return new PurchaseRequest(itemId, developerPayload).sendOrQueue();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactionsRequest().sendOrQueue();
	}

	public void unbind() {
		try {
			// This might fail if the service was not bound.
			// Anyways, we want to avoid a running service with no client, thus
			// we catch the exception and move on.
			unbindService(this);
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Sends all pending requests to the Market Application. If unable to do so,
	 * the remaining pending requests are left in the queue.
	 */
	private void processPendingRequests() {
		// Largest start id among requests sent in this pass; app-made requests carry -1 and never
		// raise it.
		int maxStartId = -1;
		for (;;) {
			BillingRequest request = pendingRequests.peek();
			if (request == null) {
				break;
			}
			// A failed request stays at the head of the queue, so order is kept for the next
			// connection.
			if (!request.send()) {
				// The request could not be sent, so bind again and process
				// pending requests later.
				bindMarketService();
				return;
			}
			pendingRequests.remove();
			if (maxStartId < request.getStartId()) {
				maxStartId = request.getStartId();
			}
		}
		// stopSelf(startId) stops only if that id is the latest one delivered; when only app-made
		// requests were sent, maxStartId stays -1 and the service keeps running.
		if (maxStartId >= 0) {
			Logger.debug("SP MB_BillingService", "stopping service, startId: " + maxStartId);
			stopSelf(maxStartId);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so no client can bind to this service; it is driven by started intents and
		// direct calls.
		return null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Logger.debug("SP MB_BillingService", "Billing service connected");
		billingService = com.android.vending.billing.IMarketBillingService.Stub.asInterface(service);
		processPendingRequests();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Logger.warning("SP MB_BillingService", "Billing service disconnected");
		// With the binder cleared, the next sendOrQueue binds again.
		billingService = null;
	}

}
