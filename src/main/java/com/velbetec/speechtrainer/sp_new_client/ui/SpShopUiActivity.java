/*
 * Lists purchasable plans loaded through an AsyncTask from the data store. The adapter and click
 * listener are installed in onPostExecute. Tapping an enabled item may first ask for confirmation,
 * then calls doPurchase with a PurchaseHandler and tracks the choice. CategoryAdapter draws each
 * plan with its colour bar, background, image, difficulty gauge and price, or as purchased when
 * the item is disabled. createAdapter and createPurchaseAction are protected so subclasses can
 * supply their own adapter or purchase handling.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.analytics.event.EventName;
import app.purchase.PurchasePlan2;
import app.telemetry.Logger;

import com.velbetec.payments.PurchaseListener;
import com.velbetec.payments.playstore.billing.SkuDetails;
import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.branding.AppBranding;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogHelper;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.PurchaseHandler;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.velbetec.speechtrainer.user.User;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.math.BigDecimal;
import java.util.List;

public class SpShopUiActivity extends SpUiActivityBase {
    public static final int ACTIVITY_ID = nextRequestCode();
    protected ListView productsList;

    /**
     * Set in onPostExecute; stays null until the background load returns.
     */
    protected PurchasePlan2[] products;


    @Override
    protected String getScreenName() {
        return "Shop";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.shop_layout;
    }

    @Override
    protected String getLogTag() {
        return "SP_SHOP";
    }

    @Override
    protected int getRequestCode() {
        return ACTIVITY_ID;
    }

    /**
     * Subclasses can override this to supply another adapter; the default builds a
     * CategoryAdapter.
     */
    protected ArrayAdapter<PurchasePlan2> createAdapter(Activity context, int layout, PurchasePlan2[] plans, boolean subscriptionMode) {
        return new CategoryAdapter(this, R.layout.catalog_category_item_layout, plans, subscriptionMode);

    }

    @Override
    public void onBackClicked(View v) {
        TrainerApplication.getAnalyticsTracker().trackPurchaseEvent(EventName.PurchaseActionClickBackFromShop, "", null);
        super.onBackClicked(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productsList = (ListView) findViewById(ViewIds.products_list);
        // The try block only covers creating and starting the task; an exception thrown later
        // inside doInBackground is not caught here.
        try {
            new AsyncTask<Void, PurchasePlan2[], PurchasePlan2[]>() {
                @Override
                protected PurchasePlan2[] doInBackground(Void... voids) {
                    return TrainerApplication.getDataStore().getPurchasePlans(getApplicationContext());
                }

                @Override
                protected void onPostExecute(PurchasePlan2[] result) {
                    products = result;
                    productsList.setAdapter(createProductsAdapter(result));
                    // The listener is attached only once the adapter exists, since it reads items
                    // from productsList's adapter.
                    setItemClickListener();
                }
            }.execute();
        } catch (Exception e) {
            Logger.logException("SP_SHOP", e);
            finish();
        }
    }

    /**
     * Subscription mode is read from the account type each time an adapter is made.
     */
    protected ArrayAdapter<PurchasePlan2> createProductsAdapter(PurchasePlan2[] products) {
        boolean subscriptionMode = TrainerApplication.getUnitsService().getAccountType().equals(User.AccountType.SUBSCRIPTION);
        return createAdapter(this, R.layout.catalog_category_item_layout, products, subscriptionMode);
    }

    private void setItemClickListener() {
        productsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                ListAdapter adapter = productsList.getAdapter();
                final PurchasePlan2 plan = (PurchasePlan2) adapter.getItem(position);
                // Disabled items, which CategoryAdapter shows as purchased, ignore the tap even
                // though this flag was already read.
                boolean needDialog = TrainerApplication.getDataStore().shouldShowBuyConfirmation(getApplicationContext());
                if (adapter.isEnabled(position)) {
                    if (needDialog) {
                        String title = getString(StringResources.buy_confirmation_title);
                        String message = getString(StringResources.buy_confirmation_text, plan.title);
                        DialogHelper.showAlertWithListener(SpShopUiActivity.this, title, message, -2,
                                new DialogHelper.DialogResultListener() {
                                    @Override
                                    public void onResult(int option) {
                                        // Only option 1 goes on to purchase; any other result just
                                        // closes the dialog.
                                        if (option == 1) {
                                            AppBranding dataStore = TrainerApplication.getDataStore();
                                            dataStore.doPurchase(plan, SpShopUiActivity.this, createPurchaseAction(plan));
                                            // longValue drops the fraction, so a price of 4.99 is
                                            // tracked as 4.
                                            TrainerApplication.getAnalyticsTracker().trackPurchaseEvent(EventName.PurchaseActionSelectContent, plan.title, plan.price.longValue());
                                        }
                                    }
                                });
                    } else {
                        AppBranding dataStore = TrainerApplication.getDataStore();
                        dataStore.doPurchase(plan, SpShopUiActivity.this, createPurchaseAction(plan));
                        TrainerApplication.getAnalyticsTracker().trackPurchaseEvent(EventName.PurchaseActionSelectContent, plan.title, plan.price.longValue());
                    }
                }
            }
        });
    }


    protected PurchaseListener createPurchaseAction(PurchasePlan2 item) {
        return new PurchaseHandler(this, item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public class CategoryAdapter extends ArrayAdapter<PurchasePlan2> {
        protected Activity activity;
        protected boolean subscriptionMode;
        /**
         * Fixed at construction from whether a biller-plans map existed then; later rows do not
         * re-check it.
         */
        protected boolean priceFromStore;

        public CategoryAdapter(Activity context, int layout, PurchasePlan2[] plans, boolean subscription) {
            super(context, layout, plans);
            subscriptionMode = subscription;
            activity = context;
            priceFromStore = TrainerApplication.getDataStore().getBillerPlans() != null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = convertView;
            // Rows are reused: inflation only happens when no convertView is given. The row's id
            // is set to the product id cast to int.
            if (convertView == null) {
                result = getLayoutInflater().inflate(R.layout.shop_product_item_layout, null);
            }
            PurchasePlan2 product = getItem(position);
            result.setId((int) product.id);
            bindView(position, result);
            return result;
        }

        protected String getDescription(PurchasePlan2 plan) {
            return plan.description;
        }

        @Override
        public boolean isEnabled(int position) {
            PurchasePlan2 product = getItem(position);
            // Delegates to the plan. It decides both whether a tap can purchase and whether a row
            // shows a buy button or the purchased state.
            return product.isEnabled();
        }

        protected void bindView(int position, View view) {
            PurchasePlan2 product = getItem(position);
            ImageView get_category_image =         (ImageView) view.findViewById(ViewIds.category_image);
            ImageView category_difficulty_arrow =  (ImageView) view.findViewById(ViewIds.category_difficulty_gauge_arrow);
            ViewGroup category_difficulty_scale =  (ViewGroup) view.findViewById(ViewIds.category_difficulty_scale);
            TextView get_category_name =          (TextView) view.findViewById(ViewIds.category_name);
            TextView get_category_description =   (TextView) view.findViewById(ViewIds.category_description);
            TextView get_category_additional_info = (TextView) view.findViewById(ViewIds.category_additional_info);
            TextView buy_button = (TextView) view.findViewById(ViewIds.buy_button);
            final View bottom_line =           view.findViewById(ViewIds.bottom_line);
            final View get_tile_background =      view.findViewById(ViewIds.tile_background);
            View coverage_background =   view.findViewById(ViewIds.category_coverage_background);
            coverage_background.setVisibility(View.INVISIBLE);

            // Starting min at 6 and max at 1 lets the first category overwrite both. With no
            // categories they stay 6 and 1, and the scale gets no bars.
            int minDifficulty = 6;
            int maxDifficulty = 1;
            int messagesCount = 0;
            List<Category> categories = UnitProvider.getInstance().getCategoriesByIds(product.categories);
            // The bar colour comes from the category only when the plan covers exactly one
            // category with a non-empty hex colour; otherwise it stays -1.
            int barColor = -1;
            if (categories.size() == 1) {
                String color = categories.get(0).getHexCategoryColor();
                if (!TextUtils.isEmpty(color)) {
                    // Hex colours are stored without the leading '#', so it is added before
                    // parsing.
                    barColor= Color.parseColor("#" + color);
                }
            }
            for (Category cat: categories) {
                // The number shown as levels is the total count of units across all the plan's
                // categories.
                messagesCount += UnitProvider.getInstance().getUnitsForCategory(cat).size();
                if (cat.getStartLevel() < minDifficulty) minDifficulty = cat.getStartLevel();
                if (cat.getEndLevel() > maxDifficulty) maxDifficulty = cat.getEndLevel();
            }

            bottom_line.setBackgroundColor(barColor);
            String bg = product.color;
            // An empty plan colour falls back to the general_tile colour resource.
            int bgColor = TextUtils.isEmpty(bg) ? getResources().getColor(R.color.general_tile) : Color.parseColor("#" + bg);
            get_tile_background.setBackgroundColor(bgColor);
            get_category_name.setTextColor(barColor);
            get_category_name.setText(product.title);
            RequestCreator builder = Picasso.get()
                    .load(product.imageUrl);
            builder.placeholder(R.drawable.shop_ic_openbook);
            builder.into(get_category_image);
            get_category_description.setText(getDescription(product));
            buy_button.setBackgroundResource(R.drawable.shop_ic_circle_blue);
            // Multiplying by 2 and dividing by 2 leaves min + max, so min 2 and max 4 set the
            // arrow drawable to level 6.
            int difficulty = (minDifficulty + maxDifficulty) * 2 / 2;
            category_difficulty_arrow.getDrawable().setLevel(difficulty);
            category_difficulty_scale.removeAllViews();
            // Old bars are removed first because rows are reused. Then one bar is added per level
            // from min to max inclusive: 2 to 4 gives three bars at levels 2, 3 and 4.
            for (int i = minDifficulty; i <= maxDifficulty; ++i) {
                ImageView bar = (ImageView) View.inflate(SpShopUiActivity.this, R.layout.catalog_category_difficulty_level, null);
                category_difficulty_scale.addView(bar);
                bar.getDrawable().setLevel(i);
            }
            if (this.isEnabled(position)) {
                buy_button.setVisibility(View.VISIBLE);
                String buyText;
                // The store price is used only when the map existed at construction and now holds
                // this plan's SKU; otherwise the price comes from the plan itself.
                if (priceFromStore && TrainerApplication.getDataStore().getBillerPlans().containsKey(product.billerPlanId)) {
                    SkuDetails details = TrainerApplication.getDataStore().getBillerPlans().get(product.billerPlanId);
                    buyText = details.getPrice();
                    Logger.info("SP_SHOP", "Price From Store is: " + buyText);
                } else {
                    BigDecimal price = product.price;
                    double rounded = price.doubleValue();
                    double noRound = price.doubleValue();
                    // Prices above 100 are rounded to a whole number, so 149.6 shows as "150",
                    // while 9.99 shows as "9.99". The currency goes on a second line.
                    String priceString = noRound > 100 ? String.valueOf(Math.round(rounded)) : String.valueOf(noRound);
                    String currency = product.priceCurrency;
                    buyText = priceString + "\n" + currency;
                }

                buy_button.setText(buyText);
                // The level count is shown only outside subscription mode; in subscription mode
                // the text is cleared.
                if (!subscriptionMode) {
                    get_category_additional_info.setText(getString(StringResources.num_levels_format, messagesCount));
                    get_category_additional_info.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    get_category_additional_info.setText("");
                    get_category_additional_info.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } else {
                // INVISIBLE rather than GONE keeps the button's space, so purchased rows line up
                // with buyable ones.
                buy_button.setVisibility(View.INVISIBLE);
                buy_button.setText("");
                get_category_additional_info.setText(getString(StringResources.purchased));
                get_category_additional_info.setCompoundDrawablesWithIntrinsicBounds(R.drawable.catalogue_ic_purchased, 0, 0, 0);
            }
        }
    }

}
