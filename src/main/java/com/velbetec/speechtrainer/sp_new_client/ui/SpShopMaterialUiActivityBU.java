/*
 * Shows a banner-based shop: banners sorted by weight in a list, each paired with a
 * PlanListFragment for its related category. The fragments list runs parallel to the banners by
 * position. A tap sets currentFragment and currentCategory, and onUpdate then toggles that
 * fragment inside banners_container using slide animations. onCreate must find the list before
 * initBanners uses it.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.callbacks.UpdateListener;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.sp_base.entities.Banner;
import com.velbetec.speechtrainer.sp_base.entities.BannerListMetadata;
import com.velbetec.speechtrainer.sp_base.entities.Plan;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.BannerAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.fragments.PlanListFragment;
import com.velbetec.speechtrainer.view.util.BannerSorter;
import com.velbetec.speechtrainer.unit.builders.Category;
import app.analytics.event.EventName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SpShopMaterialUiActivityBU extends SpUiActivityBase implements UpdateListener {
    public static final int ACTIVITY_ID = nextRequestCode();
    private ListView bannersList;
    private BannerAdapter bannersAdapter;
    private BannerListMetadata bannerMetadata;
    private List<Banner> banners;
    private Fragment currentFragment;
    private List<Fragment> fragments;
    private Map<Long, Plan> plansMap;
    private List<Category> categories;
    private Category currentCategory;

    @Override
    protected String getScreenName() {
        return "Shop";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.shop_material_layout_bu;
    }

    @Override
    protected String getLogTag() {
        return "SP_SHOP";
    }

    @Override
    protected int getRequestCode() {
        return ACTIVITY_ID;
    }

    private void initBanners() {
        bannerMetadata = TrainerApplication.getBannerMetadata();
        // getPurchasePlan() must be non-null here, since its map is read without a check.
        plansMap = TrainerApplication.getPurchasePlan().getPlansMap();
        // sort the banners list
        List<Banner> sortedBanners = bannerMetadata.getBanners();
        // Sorts the metadata's list in place and then keeps it, so adapter positions follow the
        // sorted order.
        BannerSorter.sortByWeight(sortedBanners);
        // set the global with the sorted list of banners
        banners = sortedBanners;
        bannersAdapter = new BannerAdapter(banners, plansMap, this);
        bannersList.setAdapter(bannersAdapter);

        fragments = new ArrayList<Fragment>();

        categories = UnitProvider.getInstance().getCategories();
        // One fragment per banner, in the same order, so fragments.get(position) belongs to the
        // banner at that position.
        for (Banner banner: banners) {
            Category category = UnitProvider.getInstance().getCategory(banner.getRelatedCategoryId());
            Fragment planFragment = new PlanListFragment(category, this);
            fragments.add(planFragment);
        }

        bannersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                currentFragment = fragments.get(position);
                currentCategory = UnitProvider.getInstance().getCategory(banners.get(position).getRelatedCategoryId());
                onUpdate();
            }});
    }

    private void findBannersList() {
        bannersList = (ListView) findViewById(ViewIds.products_list);
    }

    @Override
    public void onBackClicked(View v) {
        TrainerApplication.getAnalyticsTracker().trackPurchaseEvent(EventName.PurchaseActionClickBackFromShop, "", null);
        super.onBackClicked(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findBannersList();
        initBanners();
    }

    @Override
    public void onUpdate() {
        int animIn = R.anim.slide_up;
        int animOut = R.anim.slide_down;
        // Fragments are tagged with the category's display name. If one with that tag is present,
        // the top back-stack entry is popped; otherwise the fragment is added. So tapping a banner
        // once shows its plans and tapping it again hides them.
        if (getFragmentManager().findFragmentByTag(currentCategory.getDisplayName()) != null) {
            getFragmentManager().popBackStack();
        } else {
            // The four animations cover enter, exit, pop-enter and pop-exit. addToBackStack lets
            // popBackStack and the back button remove the fragment again.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(animIn, animOut, animIn, animOut)
                    .add(ViewIds.banners_container, currentFragment, currentCategory.getDisplayName())
                    .addToBackStack(null)
                    .commit();
        }
    }
}
