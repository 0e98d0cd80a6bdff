/*
 * Hosts a category catalog screen. It reads the "type" extra and, on first creation only, places
 * the catalog fragment built from that type and the current category into the
 * category_unit_catalog container. onStart titles the screen from the same type. Both back paths
 * log an analytics event, restart the "Main" flow with a slide animation and finish. The shop
 * button either shows the billing provider's buy message or logs a purchase event and starts the
 * "shop" flow.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.StringResources;
import app.analytics.event.EventName;
import app.flow.FlowManager;

public class SpCategoryCatalogUiActivity extends SpUiActivityBase {

    /**
     * Drawn once when the class loads and shared by every instance; nextInt(20,000,000) yields
     * 0..19,999,999, so the code falls in 1..20,000,000.
     */
    public static final int requestCode =  TrainerApplication.getRandom().nextInt(20 * 1000 * 1000) + 1;
    protected String categoryType;

    @Override
    protected int getLayoutId() {
        return R.layout.category_catalog_layout;
    }

    @Override
    protected String getLogTag() {
        return "SpCategoryCatalog";
    }

    @Override
    protected int getRequestCode() {
        return requestCode;
    }

    /**
     * Reads categoryType, so it gives a useful result only after onCreate has read the "type"
     * extra; subclasses can override it to supply another fragment.
     */
    protected Fragment createCatalogFragment()
    {
        return CatalogFragment.newInstance(categoryType, getCategory());
    }

    /**
     * The back button and the on-screen back control both end here, so each logs the same event
     * and leaves through the "Main" flow rather than the normal back stack.
     */
    protected void navigateBack() {
        TrainerApplication.getAnalyticsTracker().trackLearnEvent(EventName.NavigationClickBackLesson, getCategory().getDisplayName(), null);
        FlowManager.getInstance().initiateFlow("Main", true).start(SpCategoryCatalogUiActivity.this);
        overridePendingTransition(R.anim.slide_right_to_left, R.anim.slide_right_to_left_exit);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackClicked(View source) {
        navigateBack();
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        categoryType = getIntent().getStringExtra("type");
        // When the activity is recreated, the FragmentManager restores the earlier fragment
        // itself, so adding one again would stack a second catalog in the container.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = createCatalogFragment();
            fragmentTransaction.add(ViewIds.category_unit_catalog, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onShopClicked(View source) {
        BillingServiceProvider billingServiceProvider = BillingServiceProvider.get(TrainerApplication.getDataStore().getBillingServiceId(getApplicationContext()));
        // A dummy billing provider only shows its buy message and logs nothing; a null or real
        // provider takes the analytics and "shop" flow path.
        if (billingServiceProvider != null && billingServiceProvider.isDummy())
            billingServiceProvider.showBuyMessage(this);
        else {
            TrainerApplication.getAnalyticsTracker().trackPurchaseEvent(EventName.PurchaseActionClickSmallShop, getCategory().getDisplayName(), null);
            FlowManager.getInstance().initiateFlow("shop").start(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((TextView) findViewById(ViewIds.title)).setText(categoryType.equals("SpeakV3") ? StringResources.lessons : StringResources.pronunciation_title);
    }
}
