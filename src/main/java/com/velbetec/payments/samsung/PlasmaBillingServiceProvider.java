package com.velbetec.payments.samsung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import app.telemetry.Logger;
import app.ui.dialog2.ProgressDialogs;
import app.ui.dialog2.UiThreadCall;
import app.purchase.LmsException;
import app.purchase.PurchaseApi;
import app.purchase.PurchasePlan2;

import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchaseTicket;
import com.samsungapps.plasma.PurchasedItemInformation;
import com.velbetec.speechtrainer.R;
import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.PurchaseListener;

import java.util.ArrayList;

/**
 * This billing service provider implementation supports server-side financial transactions for the Samsung
 * store. 
 * 
 */
public class PlasmaBillingServiceProvider extends BillingServiceProvider implements PlasmaListener {

	private final static String TAG = "SP_Plasma";

  /**
   * The singleton of the class.
   */
  final static private PlasmaBillingServiceProvider mInstance = new PlasmaBillingServiceProvider();

  /**
   * An instance of an external listener added by a client application.
   */
  private PurchaseListener mBuyListener = null;

  /**
   * The {@link android.content.Context} cannot be accessed from the static
   * methods of this class.
   */
  private Context mCtx = null;

  /** The progress dialog displayed while a purchase is being verified. */
  ProgressDialog mSpinner = null;

  /** The current transaction id. */
  private int mTransactionId;

  /**
   * A lock that guards the transaction id counter in
   * getUniqueTransactionId().
   */
  final private static Object mTransactionIdMonitor = new Object();

  /** For in-application purchase. */
  private String mSessionId;

  /** Plan to buy. */
  private PurchasePlan2 mPlan;
  
  private PurchaseTicket ticket;

  /**
   * Sets the Plasma developer flag according to the sandbox preference.
   * 
   * @param ctx
   *            context used to read the preference.
   * @param initRequest
   *            the Plasma request to configure.
   */
  private void determineIfSandbox(Context ctx,Plasma initRequest) {
    boolean useSandbox = getUseSandboxPreferenceValue(ctx);

    Logger.debug(TAG, "Use Plasma sandbox = " + useSandbox + ".");
    initRequest.setDeveloperFlag(useSandbox ? 1 : 0);

  }

  /** Return the singleton. */
  public static PlasmaBillingServiceProvider getInstance() {
    return mInstance;
  }

  /**
   * Returns the next transaction id, stored as a counter in the default
   * shared preferences.
   * 
   * @return a new transaction id.
   */
  private int getUniqueTransactionId() {
    
    String transactionIdKey =mCtx.getResources().getString(R.string.samsung_transaction_id_key);

    synchronized (mTransactionIdMonitor) {
      /* Load the transaction id counter. */
      SharedPreferences sharedPreferences = PreferenceManager
          .getDefaultSharedPreferences(mCtx);
      int retVal = sharedPreferences.getInt(transactionIdKey, 0);
      /* Increment and store the transaction id counter. */
      SharedPreferences.Editor prefsPrivateEditor = sharedPreferences.edit();
      prefsPrivateEditor.putInt(transactionIdKey, retVal + 1);
      prefsPrivateEditor.commit();
      return retVal;
    }
  }
  
  private void printReceipt(PurchasedItemInformation plasmaReceipt) {
    Logger.verbose(TAG, String.format("Plasma purchase complete: ItemName: %s ItemID: %s PaymentID: %s", plasmaReceipt.getItemName(), plasmaReceipt.getItemId(), plasmaReceipt.getPaymentId()));
    }

  /**
   * Creates a button that starts the purchase of the given plan, and stores
   * the listener, session and plan for the purchase.
   * 
   * @param activity
   * @param plan
   * @param buyListener
   * @param sessionId
   * @param extraField
   * @param buttonLayoutParams
   * @return the purchase button
   */
  @Override
    public View createPurchaseButton(Activity activity, PurchasePlan2 plan, PurchaseListener buyListener, String sessionId,
                                     String extraField, ViewGroup.LayoutParams buttonLayoutParams) {
				mCtx = activity.getApplicationContext();
				mBuyListener = buyListener;
        mTransactionId = getUniqueTransactionId();
        mSessionId = sessionId;
        mPlan = plan;

        UiThreadCall executor = new PurchaseButtonFactory(this, mCtx, buttonLayoutParams, plan, buyListener, sessionId, extraField);
        Object buyButton = executor.runOnUiAndWait(activity);
        return (View) buyButton;
    }

    /**
   * Called in order to start a purchase transaction using the Samsung
   * Android store. The {@link PurchaseListener} registered with
   * {@link #createPurchaseButton(Activity, PurchasePlan2, PurchaseListener, String, String, android.view.ViewGroup.LayoutParams)}
   * will be invoked once the transaction is complete.
   * 
   * @param activity
   *            activity used in UI context.
   * @param plan
   *            which will be bought.
   * @param buyListener
   *            an external {@link com.velbetec.payments.PurchaseListener}
   *            added by a client application.
   * @param sessionId
   *            unique sessionId of a current session.
   * @param extraField
   *            extra custom field.
   */
    @Override
    public void doPurchase(Activity activity, PurchasePlan2 plan,
                                            PurchaseListener buyListener, String sessionId, String extraField) {
      mCtx = activity.getApplicationContext();
      mBuyListener = buyListener;
      mTransactionId = getUniqueTransactionId();
      mSessionId = sessionId;
      mPlan = plan;
      mSpinner = ProgressDialogs.create(ProgressDialog.STYLE_SPINNER, activity, "", activity.getText(R.string.purchase_spinner_text));
      String itemGroupId = activity.getResources().getString(R.string.samsung_item_group_id);
      Plasma initRequest = new Plasma(itemGroupId, activity);
      initRequest.setPlasmaListener(this);
      determineIfSandbox(activity, initRequest);
      initRequest.requestPurchaseItem(mTransactionId, plan.billerPlanId);
  }

  @Override
  public String getStoreUrlForApp(Context context) {
    return context.getString(R.string.samsung_store_url_format, context.getPackageName());
  }

    @Override
  public boolean retryPurchase(String sessionId, String failedData) {
    String [] params = failedData.split("@@");
    String itemId = params[0];
    long planId = Long.parseLong(params[1]);
    String url = params[2];
    String ticketUid = params[3];
    try {
      boolean success = PurchaseApi.reportSamsungPurchase(sessionId, itemId, planId, url, ticketUid);
      return success;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  @Override
  public void onItemInformationListReceived(int transactionId, int arg1, ArrayList<ItemInformation> arg2) {

  }

    @Override
  public void onPurchasedItemInformationListReceived(int transactionId, int arg1,
      ArrayList<PurchasedItemInformation> arg2) {
	    
  }


  @Override
  public void onPurchaseItemInitialized(int transactionId,
      int arg1, PurchaseTicket ticket) {
	this.ticket = ticket;
  }

  @Override
  public void onPurchaseItemFinished(int transactionId, int errorCode, PurchasedItemInformation plasmaReceipt) {
    if (transactionId != mTransactionId) {
	  Logger.warning(TAG, "Current transaction ID is %s but received %s.", mTransactionId, transactionId);
	  return;
    }
    
    if (errorCode != 0) {
      Logger.info(TAG, "Purchase unsuccessful - status " + errorCode);
      mBuyListener.onCancel();
    } else {
      verifyPayment(transactionId, plasmaReceipt);
    }	
  }


  public void verifyPayment(int transactionId, PurchasedItemInformation receipt) {
    printReceipt(receipt);
    mSpinner.show();
    final Context context = mCtx;

    AsyncTask<Void, Void, Exception> setUriAsync = new AsyncTask<Void, Void, Exception>() {
	  String ticketUrl = "";
      @Override
      protected Exception doInBackground(Void... arg0) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        try {
          waitInitialize();
          ticketUrl = ticket.getVerifyUrl() + "?param1=" + ticket.getParam1() + "&param2=" + ticket.getParam2() + "&param3=" + ticket.getParam3();
          PurchaseApi.reportSamsungPurchase(mSessionId, receipt.getPaymentId(), mPlan.id, ticketUrl, ticket.getPurchaseId());
          if (sharedPreferences.contains("com.velbetec.lms.services.PURCHASE_DATA")) {
            editor.remove("com.velbetec.lms.services.PURCHASE_DATA");
          }
          if (sharedPreferences.contains("com.velbetec.lms.services.LMS_ERROR_CODE")) {
            editor.remove("com.velbetec.lms.services.LMS_ERROR_CODE");
          }

        } catch (LmsException e) {
          int lmsErrorCode = e.getErrorCode();
          // the data is not kept for a retry on these two error codes
          if (!(lmsErrorCode == 104 || lmsErrorCode == 103)) {
      		  	String purchaseDataFailed = receipt.getPaymentId() + "@@" + String.valueOf(mPlan.id) + "@@" + ticketUrl + "@@" + ticket.getPurchaseId();
        	    editor.putString("com.velbetec.lms.services.PURCHASE_DATA", purchaseDataFailed);
        	    editor.putInt("com.velbetec.lms.services.LMS_ERROR_CODE", lmsErrorCode);
            }
          mSpinner.dismiss();
          e.printStackTrace();
          return e;
        } 
        catch (Exception e) {
          String purchaseDataFailed = receipt.getPaymentId() + "@@" + String.valueOf(mPlan.id) + "@@" + ticketUrl + "@@" + ticket.getPurchaseId();
    	    editor.putString("com.velbetec.lms.services.PURCHASE_DATA", purchaseDataFailed);
    	    editor.putInt("com.velbetec.lms.services.LMS_ERROR_CODE", -1);
          mSpinner.dismiss();
          e.printStackTrace();
          return e;
        }
        finally {
          editor.commit();
        }
        return null;
      }

      @Override
      protected void onPostExecute(Exception e) {
        super.onPostExecute(e);
        mSpinner.dismiss();
        if (e != null) {
          mBuyListener.onException(e);
        } else {
          mBuyListener.onComplete();
        }
      }

    };
    setUriAsync.execute();
  }

}
