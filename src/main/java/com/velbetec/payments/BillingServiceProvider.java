package com.velbetec.payments;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import app.analytics.AnalyticsTracker;
import app.telemetry.Logger;
import app.purchase.PurchasePlan2;

import java.lang.reflect.InvocationTargetException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base class for specific billers.
 */
public abstract class BillingServiceProvider {

    public static final String SEPARETOR = "@@";
    protected ProgressDialog mSpinner;

    /**
     * Get the billing provider registered for an ID
     */
    public static BillingServiceProvider get(String type) {
        return mIdToProvider.get(type);
    }
    private static Map<String,BillingServiceProvider> mIdToProvider;
    private static AnalyticsTracker mAnalyticsProvider;

    public void setExternalPermissions(String ... externalPermissions) {
        mExternalPermissions = externalPermissions;
    }

    public String[] getExternalPermissions() {
        return mExternalPermissions;
    }

    private String[] mExternalPermissions = null;
    /**
     * Whether this BillingServiceProvider is a dummy that does not support purchases.
     */
    public boolean isDummy() {
        return false;
    }





    /**
     * Whether to use the sandbox, read from the default shared preferences
     * with the resource default as fallback.
     */
    public static boolean getUseSandboxPreferenceValue(Context context) {
        String key = context.getResources().getString(R.string.sandbox_use_key);
        boolean deflt = context.getResources().getBoolean(PaymentResources.sandbox_use_default);
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        return p.getBoolean(key,deflt);
    }


    /**
     * Initialize the service providers listed in the billing service mapping.
     * @param ctx application context
     */
    public static void initialize(Context ctx, AnalyticsTracker analyticsProvider) {

        mAnalyticsProvider = analyticsProvider;
        mIdToProvider = new TreeMap<String,BillingServiceProvider>();
        Resources r = ctx.getResources();
        TypedArray ids = r.obtainTypedArray(BillingResources.billing_service_mapping);
        for (int i = 0; i < ids.length(); ++i){
            CharSequence[] ss = ids.getTextArray(i);
            try {
                BillingServiceProvider p = (BillingServiceProvider)Class.forName(ss[1].toString()).
                        getMethod(r.getString(R.string.billing_instance_getter)).invoke(null);
                mIdToProvider.put(ss[0].toString(), p);
            } catch (ClassNotFoundException cnfe) {
                Logger.logExceptionWithMessage(TAG, cnfe,
                        "Couldn't find biller class for ID " + ss[0] + " referenced in payments.xml. " +
                "Won't be able to use this biller ID. " + cnfe.getMessage());
            } catch (IllegalAccessException iae) {
                Logger.logException(TAG, iae);
            } catch (InvocationTargetException ite) {
                Logger.logException(TAG, ite);
            } catch (NoSuchMethodException nsme) {
                Logger.logException(TAG, nsme);
            }
        }
        ids.recycle();
    }

    // Set products business data; does nothing by default
    public void setProductsDetails(Context ctx, ProductListener prodListener, PurchasePlan2[] plans){

    }

	
    /**
     * Wait for the provider to initialize; does nothing by default
     */
    public void waitInitialize() throws SocketTimeoutException {

    }

    public String getUserId(){
        return null;
    }

    /**
     * Initialize the provider
     * @param ctx context creating the object
     */
    public boolean initProvider(Context ctx) {
        return false;
    }

    public String getStoreUrlForApp(Context ctx){
        return null;
    }

    public void showBuyMessage(Activity activity) {}
    /**
     * Cancel an existing purchase
     * @param pi product SKU to cancel
     */
    public void cancelSubscription(PurchaseListener pl, String pi) {

    }

    public abstract boolean retryPurchase(final String pi, final String productName);
    /**
     * let BillingServiceProvider initiate purchase
     */

    public abstract void doPurchase(Activity ctx, PurchasePlan2 plan, PurchaseListener pl, String pi, String productName);

    /**
     * Create a buy button
     * @param ctx the activity.
     * @param plan PurchasePlan
     * @param pl PurchaseListener
     * @param lp layout parameters for the resulting button
     */
    public View createPurchaseButton(final Activity ctx, final PurchasePlan2 plan, final PurchaseListener pl, final String pi, final String productName, final ViewGroup.LayoutParams lp) {
        final Context appContext = ctx.getApplicationContext();
        PurchaseButtonTask pbt = new PurchaseButtonTask(this, appContext, lp, plan, pl, pi, productName);
        return (View)pbt.runOnUiAndWait(ctx);
    }

    public AnalyticsTracker getAnalyticsProvider(){
        return mAnalyticsProvider;
    }
    private static final String TAG = "BillingServiceProvider";
}
