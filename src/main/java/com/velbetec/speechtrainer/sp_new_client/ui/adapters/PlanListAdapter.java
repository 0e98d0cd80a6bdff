/*
 * Lists purchase plans as rows. Each row shows the plan image, title and background, then either a
 * price or the purchased state, a description and a lesson count. The constructor reads the
 * store's products and, when no plan ids are given, takes the plans of the application's purchase
 * plan. bindPlanView matches each plan to a store product and checks whether every category of the
 * plan is already purchased before it fills the views. For a plan that is not purchased it adds a
 * click listener that logs analytics and hands a PurchasePlan2 to the data store, with a
 * PurchaseHandler as the listener.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velbetec.payments.PurchaseListener;
import com.velbetec.payments.playstore.billing.SkuDetails;
import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.sp_base.entities.Plan;
import com.velbetec.speechtrainer.sp_base.entities.PurchasePlan;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.PurchaseHandler;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.velbetec.speechtrainer.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.analytics.event.EventName;
import app.purchase.PurchasePlan2;
import app.telemetry.Logger;

public class PlanListAdapter extends BaseAdapter {

    /**
     * Item id sent with every SelectContent purchase event.
     */
    private static final Long DEFAULT_ITEM_ID = 1L;
    private Activity activity;
    /**
     * Purchased category ids. A plan counts as purchased only when all of its categories are in
     * this set, and null means nothing is purchased.
     */
    private final Set<Long> purchasedPlanIds;
    private LayoutInflater inflater;
    private List<Plan> plans = new ArrayList<>();
    /**
     * These view references are reassigned on every bind, so between binds they point at the row
     * bound last.
     */
    private CustomTextView planName;
    private CustomTextView planDescription;
    private CustomTextView planPrice;
    private CustomTextView lessonsNumber;
    private ImageView planImage;
    private ImageView planBackgroundImage;
    private LinearLayout planWrapper;
    /**
     * Store products keyed by product id, read once at construction.
     */
    private Map<String, SkuDetails> storeProducts;
    private Category category;

    public PlanListAdapter(List<Long> planIds, Map<Long, Plan> plansMap, Activity activity,
                           Category category, Set<Long> purchasedPlanIds) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;

        storeProducts = TrainerApplication.getDataStore().getBillerPlans();

        // A null category leaves the field null and is passed on to PurchaseHandler as it is.
        if (category != null) {
            this.category = category;
        }
        this.purchasedPlanIds = purchasedPlanIds;

        // Only a null planIds fills the list, from the application's purchase plan. If no purchase
        // plan exists, the error is logged and the adapter shows no rows.
        if (planIds == null) {
            final PurchasePlan purchasePlan = TrainerApplication.getPurchasePlan();
            if (purchasePlan != null) {
                plans.addAll(purchasePlan.getPlans());
            } else {
                Logger.error(LOG_TAG, "TrainerApplication.getPurchasePlan() returned NULL!");
            }
        }
    }

    private PurchaseListener createPurchaseFlow(PurchasePlan2 plan) {
        return new PurchaseHandler(activity, plan, this.category);
    }

    private void bindPlanView(final View view, Plan plan) {
        SkuDetails planStoreDetails = null;
        boolean monthlyPrice = false;
        // The plan lists its category ids as one comma-separated string such as "3,5". It is split
        // into a set for the purchase check, and each piece must parse as a long with no spaces.
        String[] planCategories = plan.getCategories().split(",");
        Set<String> planCategoryIds = new HashSet<>(Arrays.asList(planCategories));

        final boolean isPlanPurchased = isPurchased(purchasedPlanIds, planCategoryIds);

        // Prefer the store product with the monthly price suffix, then fall back to the plain biller plan id
        if (storeProducts != null && !storeProducts.isEmpty()) {
            // For biller id P, P followed by the monthly suffix is looked up first. A match marks
            // the price as monthly; otherwise P alone is tried.
            String monthlyPricePlanId = plan.getBillerPlanId() + activity.getString(StringResources.plan_monthly_price_suffix);
            planStoreDetails = storeProducts.get(monthlyPricePlanId);
            if (planStoreDetails != null) {
                monthlyPrice = true;
                Logger.debug(LOG_TAG, "PurchasePlans: initUiObjects - got planStoreDetails with this price (" + monthlyPricePlanId + "): " + planStoreDetails.getPrice()); //The monthly price came from the google play store
            } else {
                planStoreDetails = storeProducts.get(plan.getBillerPlanId());
                if (planStoreDetails != null) {
                    Logger.debug(LOG_TAG, "PurchasePlans: initUiObjects - got planStoreDetails with this price (" + plan.getBillerPlanId() + "): " + planStoreDetails.getPrice());
                } else {
                    Logger.debug(LOG_TAG, "PurchasePlans: initUiObjects - could not get planStoreDetails (" + plan.getBillerPlanId() + ")");
                }
            }
        }

        planWrapper = (LinearLayout) view.findViewById(ViewIds.plan_wrapper);
        planImage = (ImageView) view.findViewById(ViewIds.plan_image);
        // Both images load asynchronously through Picasso.
        Picasso.get().load(plan.getImageUrl()).into(planImage);

        planName = (CustomTextView) view.findViewById(ViewIds.plan_name);
        planName.setText(plan.getTitle());

        planBackgroundImage = (ImageView) view.findViewById(ViewIds.plan_background_image);
        Picasso.get().load(plan.getFieldPPBgUrl()).into(planBackgroundImage);

        planPrice = (CustomTextView) view.findViewById(ViewIds.plan_price);
        // A purchased plan shows the purchased label in green on white instead of a price and gets
        // no click listener below.
        if (isPlanPurchased) {
            planPrice.setText(view.getContext().getString(StringResources.purchased));
            planPrice.setBackgroundColor(view.getContext().getResources().getColor(R.color.white));
            planPrice.setTextColor(view.getContext().getResources().getColor(R.color.purchased_plan_green));
            planPrice.setClickable(false);
        } else {

            planDescription = (CustomTextView) view.findViewById(ViewIds.plan_description);

            // The store price is used only when it is present and not blank. Otherwise the price
            // shows the buy label and the description is cleared.
            if (planStoreDetails != null && planStoreDetails.getPrice() != null && planStoreDetails.getPrice().trim().length() > 0) {
                Logger.debug(LOG_TAG, "PurchasePlans: initUiObjects - setting price from the Play Store, plan:" + planStoreDetails.getTitle());
                planPrice.setText(planStoreDetails.getPrice());
                String description = null;

                // A monthly product always shows the per-month text. Otherwise the plan's own
                // description is shown, and a null description leaves the view empty.
                if (monthlyPrice) {
                    description = view.getContext().getString(StringResources.a_month);
                } else if (!monthlyPrice && plan.getDescription() != null) {
                    description = plan.getDescription();
                }
                planDescription.setText(description);
            } else {
                planPrice.setText(view.getContext().getString(StringResources.buy));
                planDescription.setText("");
            }
        }

        lessonsNumber = (CustomTextView) view.findViewById(ViewIds.plan_lessons_number);

        // A negative result hides the lesson count; zero or more is shown as the number followed
        // by the lessons label.
        int numberOfLessons = TrainerApplication.getUnitDataSource().findIdByName(plan.getCategories());
        if (numberOfLessons >= 0) {
            lessonsNumber.setVisibility(View.VISIBLE);
            lessonsNumber.setText(numberOfLessons + " " + view.getContext().getString(StringResources.lessons));
        } else {
            lessonsNumber.setVisibility(View.INVISIBLE);
        }

        // Built once per bind and captured by the click listener, so a tap purchases with the plan
        // data from this bind.
        final PurchasePlan2 purchase_plan = new PurchasePlan2(plan.getId(),
                plan.getBillerPlanId(),
                plan.getTitle(),
                plan.getBigDecimalPrice(),
                plan.getPriceCurrency(),
                plan.getDescription(),
                plan.getImageUrl(),
                plan.getCategories(),
                plan.getFieldBgColor(),
                plan.getStatus());


        if (!isPlanPurchased) {
            final String title = plan.getTitle();
            planWrapper.setOnClickListener(new View.OnClickListener() {

                @Override
                public synchronized void onClick(View v) {

                    try {
                        TrainerApplication.getAnalyticsTracker().trackPurchaseEvent(EventName.SelectContent, title, DEFAULT_ITEM_ID);
                        TrainerApplication.getAnalyticsTracker().trackTransaction(title, "add");
                        TrainerApplication.getAnalyticsTracker().trackTransaction(title, "checkout");
                    } catch (Exception e) {
                        String stackTrace = AppUtils.getStackTraceString(e);
                        Logger.error(LOG_TAG, "Exception on report with stack trace %", stackTrace);
                    }

                    // Hands the purchase to the data store, with a new PurchaseHandler for this
                    // activity, plan and category acting as the purchase listener.
                    TrainerApplication.getDataStore().doPurchase(purchase_plan, activity, createPurchaseFlow(purchase_plan));
                }
            });
        }
    }

    /**
     * Returns if the plan is purchased.
     *
     * @param planCategoryIds Set of strings each being a category id in plan
     * @return boolean true if plan is purchased, false otherwise.
     */
    private boolean isPurchased(Set<Long> purchasedCategories, Set<String> planCategoryIds) {
        if (purchasedCategories == null) {
            return false;
        }

        // strict require that every category the plan provides is available as purchased category
        for (String planCategoryId : planCategoryIds) {
            // The first plan id missing from the purchased set returns false. For example, plan
            // {3,5} with purchased {3,5,7} is true, but with {3} it is false; an empty plan set
            // returns true.
            if (!purchasedCategories.contains(Long.parseLong(planCategoryId))) {
                return false;
            }
        }

        return true;
    }


    @Override
    public Plan getItem(int position) {
        return plans.get(position);
    }

    @Override
    public int getCount() {
        return plans.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the plan's own id, so ids stay tied to the plan rather than its position.
        return plans.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Plan plan = plans.get(position);
        View v = convertView;
        if (v == null)
            v = inflater.inflate(R.layout.purchase_plan_item_layout, null);
        bindPlanView(v, plan);
        return v;
    }

    private static final String LOG_TAG = PlanListAdapter.class.getSimpleName();


}
