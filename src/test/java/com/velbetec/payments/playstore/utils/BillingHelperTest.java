/*
 * Tests BillingHelper setup and purchase under Robolectric. With no resolvable billing service,
 * setup reports code 3. With an in-process IInAppBillingService stub bound, setup reports 0. A
 * purchase result whose verification is forced to fail then reaches the callback as an error, with
 * no purchase info.
 */
package com.velbetec.payments.playstore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.android.vending.billing.IInAppBillingService;
import com.velbetec.payments.playstore.billing.BillingResult;
import com.velbetec.payments.playstore.billing.PurchaseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingHelperTest {

    /** A purchase whose signed data the LMS did not accept. */
    private static BillingHelper unverifiedHelper(Application app) {
        // The anonymous subclass replaces verifyPurchase so that every purchase comes back
        // unverified with the error message rejected, whatever data and signature arrive. The
        // second constructor argument is null here.
        return new BillingHelper(app, null) {
            @Override
            public VerificationResult verifyPurchase(String purchaseData, String signature) {
                VerificationResult result = new VerificationResult();
                result.setAnyVerified(false);
                result.setError(new Exception("rejected"));
                return result;
            }
        };
    }

    /**
     * Runs startSetup and then idles the main looper, so any callback queued there has run before
     * the caller reads the one-element result array.
     */
    private static BillingResult[] setUp(BillingHelper helper) {
        final BillingResult[] setup = new BillingResult[1];
        helper.startSetup(new BillingHelper.SetupCallback() {
            @Override
            public void onSetupFinished(BillingResult result) {
                setup[0] = result;
            }
        });
        ShadowLooper.idleMainLooper();
        return setup;
    }

    @Test
    public void withoutPlayStoreSetupReportsBillingUnavailable() {
        Application app = RuntimeEnvironment.getApplication();
        // No resolve info is registered for the billing bind intent in this test, so the helper
        // has no service to bind to.
        BillingResult setup = setUp(unverifiedHelper(app))[0];
        assertEquals(3, setup.getResponseCode());
    }

    @Test
    public void aPurchaseThatFailsVerificationIsNotReportedAsBought() {
        final Application app = RuntimeEnvironment.getApplication();
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registering resolve info for the Play Store billing bind intent, plus a binder for that
        // component, lets bindService connect to the in-process stub.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"),
                new IInAppBillingService.Stub() {
                    public int isBillingSupported(int apiVersion, String packageName, String type) {
                        // Returning 0 here is what lets setup finish with the 0 asserted below.
                        return 0;
                    }

                    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
                        return new Bundle();
                    }

                    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("RESPONSE_CODE", 0);
                        // Newer platform levels reject a PendingIntent that has no mutability
                        // flag, hence FLAG_IMMUTABLE.
                        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                        return bundle;
                    }
                });
        BillingHelper helper = unverifiedHelper(app);
        assertEquals(0, setUp(helper)[0].getResponseCode());

        final BillingResult[] purchase = new BillingResult[1];
        final PurchaseInfo[] bought = new PurchaseInfo[1];
        helper.purchase(activity, "plan.monthly", 1, new BillingHelper.PurchaseCallback() {
            @Override
            public void onPurchaseFinished(BillingResult result, PurchaseInfo info) {
                purchase[0] = result;
                bought[0] = info;
            }
        }, "{}");
        // The activity result is built by hand in the shape the store returns: response code 0,
        // the purchase JSON and its signature. Request code 1 matches the one passed to purchase.
        Intent data = new Intent();
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"plan.monthly\",\"purchaseState\":0,\"purchaseToken\":\"t\"}");
        data.putExtra("INAPP_DATA_SIGNATURE", "sig");
        helper.handleActivityResult(1, Activity.RESULT_OK, data);

        // Verification failed, so the callback receives -1003 with the override's error as its
        // first detail error, and no PurchaseInfo.
        assertEquals(-1003, purchase[0].getResponseCode());
        assertEquals("rejected", purchase[0].getDetails().getErrors().get(0).getMessage());
        assertNull(bought[0]);
    }
}
