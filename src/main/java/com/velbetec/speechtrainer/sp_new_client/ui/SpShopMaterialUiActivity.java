/*
 * Shows the shop's purchase plans in a list and keeps a progress dialog up until store prices are
 * known. If cached store details already cover the first plan's SKU, the list is built at once.
 * Otherwise the work runs as a chain of callbacks: banners request, then purchase-plans request,
 * then a ProductDetailsLoader for all SKUs, and finally onFinished builds the list on the UI
 * thread. dataReady and dataLock are shared between these callbacks and a background thread that
 * waits on the lock and then dismisses the dialog. onDestroy releases that thread.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.audio.ProductDetailsLoader;
import com.velbetec.speechtrainer.audio.Worker;
import com.velbetec.speechtrainer.sp_base.entities.Plan;
import com.velbetec.speechtrainer.sp_base.entities.PurchasePlan;
import com.velbetec.speechtrainer.sp_base.web.BannersListener;
import com.velbetec.speechtrainer.sp_base.web.PurchasePlansListener;
import com.velbetec.speechtrainer.sp_base.web.SpApiClient;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.PlanListAdapter;
import com.velbetec.payments.playstore.billing.SkuDetails;
import app.analytics.event.EventName;
import app.telemetry.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpShopMaterialUiActivity extends SpUiActivityBase implements BannersListener, PurchasePlansListener, Worker.WorkerListener {
    private static final String TAG = SpShopMaterialUiActivity.class.getSimpleName();
    public static final int ACTIVITY_ID = nextRequestCode();
    private ListView productsList;
    private PlanListAdapter plansAdapter;
    /**
     * Created by launchRingDialog; the callbacks update its message to show progress from 0/3 to
     * 2/3.
     */
    private ProgressDialog progressDialog = null;
    /**
     * The condition the dialog thread waits for; it is read under dataLock, and setting it true
     * lets that thread dismiss the dialog.
     */
    private boolean dataReady = false;
    private final Object dataLock = new Object();

    private Map<Long, Plan> plansMap;
    private View productsView;

    @Override
    protected String getScreenName() {
        return "Shop";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.shop_material_layout;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getRequestCode() {
        return ACTIVITY_ID;
    }

    /**
     * Needs productsList to be found first, since it installs the adapter there. If there is no
     * global purchase plan, it logs, tracks an "Empty shop" event and uses an empty map, so the
     * list shows nothing instead of failing.
     */
    private void setupProductsAdapter() {
        PurchasePlan purchasePlan = TrainerApplication.getPurchasePlan();
        // first get plans map (empty if purchasePlan does not exist)
        if (purchasePlan != null) plansMap = purchasePlan.getPlansMap();
        else {
            Logger.debug(TAG, "SpShopMaterialUiActivity: initObjects: empty shop (no plans found)");
            TrainerApplication.getAnalyticsTracker().trackShopEvent(EventName.Shop, "Empty shop", 1L);
            plansMap = new HashMap<Long, Plan>();
        }
        // create the adapter
        Set<Long> unitsNotInPlan = TrainerApplication.getUnitsService().getCompletedIds();
        plansAdapter = new PlanListAdapter(
                null,
                plansMap,
                this,
                null,
                unitsNotInPlan);
        // attach to listview
        productsList.setAdapter(plansAdapter);
    }

    private void findProductsList() {
        productsList = (ListView) findViewById(ViewIds.products_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = null;
        PurchasePlan purchasePlan = TrainerApplication.getPurchasePlan();
        if (purchasePlan != null) {
            // the price of the first plan tells whether store prices are already known
            String sku = ((Plan) purchasePlan.getPlans().get(0)).getBillerPlanId();
            Map<String, SkuDetails> priceMap = TrainerApplication.getDataStore().getBillerPlans();
            // Fast path: banners are still requested and the dialog shown, but the list is filled
            // right away from the cached prices, and the return skips the slow path below.
            if (priceMap != null && priceMap.get(sku) != null) {
                dataReady = false;
                SpApiClient.getInstance().requestBanners(this);
                productsView = findViewById(ViewIds.products_list);
                launchRingDialog(productsView);
                dataReady = true;
                findProductsList();
                setupProductsAdapter();
                return;
            }
        }

        // Slow path: the list stays empty until onFinished, after the banner, plan and
        // store-detail steps have all finished.
        dataReady = false;
        SpApiClient.getInstance().requestBanners(this);
        productsView = findViewById(ViewIds.products_list);
        launchRingDialog(productsView);
    }

    @Override
    public void onBannerRequestDone() {
        // Step 1 of 3 is done; the next request passes this activity for both of its parameters,
        // so onSuccess or onFailure comes back here.
        progressDialog.setMessage("Updating Shop items (1/3)");
        Logger.debug(TAG, "onBannerRequestDone: will get the purchase plans");
        SpApiClient.getInstance().requestPurchasePlans(this, this);
    }

    @Override
    public void onBannerRequestFailed() {
        Logger.debug(TAG, "onBannerRequestFailed");
        if ((progressDialog != null)  && progressDialog.isShowing()){
            // On failure only the message changes; the dialog stays up, but it is cancelable, so
            // back closes it.
            progressDialog.setMessage("Update failed. Please try later.");
        }
    }

    @Override
    public void onSuccess() {
        // retrieved purchase plans from the server, now get the store details using the SKUs
        Logger.debug(TAG, "onPurchasePlansRequestDone: completed");
        if ((progressDialog != null)  && progressDialog.isShowing()){
            progressDialog.setMessage("Updating Shop items (2/3)");
        }
        // Collects each plan's biller id in getPlans order as the SKU list for the store lookup.
        List<String> skuList = new ArrayList<String>();
        List plans = TrainerApplication.getPurchasePlan().getPlans();
        for (int i=0; i<plans.size(); ++i){
            Logger.error(TAG, "onPurchasePlansRequestDone: plan list item: " + ((Plan) plans.get(i)).getBillerPlanId());
            skuList.add(((Plan) plans.get(i)).getBillerPlanId());
        }

        // The loader gets the application context rather than the activity and reports back
        // through onFinished.
        ProductDetailsLoader productDetailsLoader = new ProductDetailsLoader(getApplicationContext(), skuList);
        productDetailsLoader.setListener(this);
        productDetailsLoader.start();
    }

    @Override
    public void onFailure() {
        Logger.debug(TAG, "onPurchasePlansRequestFailed");
        if ((progressDialog != null)  && progressDialog.isShowing()){
            progressDialog.setMessage("Update failed. Please try later.");
        }
    }

    public void launchRingDialog(View view) {
        // The dialog is indeterminate and cancelable, so the user can leave while the chain of
        // requests is still running.
        progressDialog = ProgressDialog.show(SpShopMaterialUiActivity.this, "Please wait ...", "Updating Shop items (0/3)", true);
        progressDialog.setCancelable(true);
        // The thread blocks on dataLock and checks dataReady again after every wake-up. After an
        // interrupt it logs and goes back to waiting. It calls dismiss from this background
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // wait until the shop data is ready, then close the dialog
                synchronized (dataLock) {
                    while (!dataReady) {
                        try {
                            dataLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                progressDialog.dismiss();
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        if ((progressDialog != null)  && progressDialog.isShowing()){
            progressDialog.cancel();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Close the dialog and let the waiting thread finish so neither outlives the activity.
        if ((progressDialog != null)  && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        // Setting the flag and calling notifyAll under the lock wakes the waiting thread even when
        // the data never arrived, so it can finish.
        synchronized (dataLock) {
            dataReady = true;
            dataLock.notifyAll();
        }
        super.onDestroy();
    }

    /**
     * Called when the product details worker is done.
     */
    @Override
    public void onFinished() {
        Logger.error(TAG, "onWorkerFinished: Updating Shop completed");

        // The flag is set and the waiting thread notified before the list is built. Building goes
        // through runOnUiThread because it touches views.
        dataReady = true;
        synchronized (dataLock) {
            dataLock.notifyAll();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findProductsList();
                setupProductsAdapter();
            }
        });
    }
}
