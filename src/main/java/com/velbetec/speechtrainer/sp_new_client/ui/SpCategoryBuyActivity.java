/*
 * Shows the purchase screen for one category and starts its purchase. onCreate binds the views and
 * records the account type, the extended-info flag and whether the store returned biller plans.
 * onStart relies on those fields: it reads the category id from the intent, picks the best
 * matching plan, sums units and the difficulty range over the plan's categories, and fills the
 * title, description, gauge and price. The buy button gets a BuyClickListener, which calls back
 * into createPurchaseHandler for each purchase it starts.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.analytics.event.EventName;
import app.purchase.PurchasePlan2;

import com.velbetec.payments.PurchaseListener;
import com.velbetec.payments.playstore.billing.SkuDetails;
import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.CategoryHelper;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.PurchaseHandler;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.velbetec.speechtrainer.user.User;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

/** Purchase category activity of application
 * @see com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase
 */
public class SpCategoryBuyActivity extends SpUiActivityBase {
	/**
	 * Fixed once at class load from nextRequestCode() and returned by getRequestCode, so every
	 * instance shares it.
	 */
	public static final int activityId = nextRequestCode();

	private String categoryId;
	
	private Category category2;
	
	protected PurchasePlan2 product;
	
	protected boolean hasStoreProducts;
	
	private boolean extendedInfo;
	
	private boolean subscriptionUser;			
	
	private Button buyButton;
	private TextView titleView;
	private TextView additionalInfoView;
	private TextView descriptionView;
	private ViewGroup difficultyScale;
	private ImageView difficultyArrow;
	private View bottomLine;
	private ImageView imageView;

	/** Get the localized label of a difficulty level, or an empty string for an unknown level
	 * @param difficulty difficulty level from 1 to 6
	 * @return {@link String}
	 */
	private String difficultyLabel(int difficulty)
	{
		// Only levels 1 to 6 reach getString; any other value returns the empty string before the
		// placeholder -1 would be used.
		int res = -1;
		switch(difficulty) {
			case 1:
				res = StringResources.difficulty_1;
				break;
			case 2:
				res = StringResources.difficulty_2;
				break;
			case 3:
				res = StringResources.difficulty_3;
				break;
			case 4:
				res = StringResources.difficulty_4;
				break;
			case 5:
				res = StringResources.difficulty_5;
				break;
			case 6:
				res = StringResources.difficulty_6;
				break;
			default:
				return "";
		}
		
		return getString(res);		
	}

	/**
	 * Get current screen name
	 * 
	 * @return String
	 */
	@Override
	protected String getScreenName() {
		// Relies on category2, which onStart assigns only when the intent carries a category id.
		return String.format(Locale.US, "%s Buy Item", category2.getDisplayName());
	}
	
	/**
	 * Get activity layout id to use
	 * @return layout resource id
	 * @see com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.category_buy_layout;
	}
	
	/** Get the tag of this screen
	 * @return {@link String} 
	 * @see com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase
	 */
	@Override
	protected String getLogTag() {		
		return "SpModelSpeakerVideoUiActivity";
	}

	/** Get the request code of this activity
	 * @return request code
	 * @see com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase
	 */
	@Override
	protected int getRequestCode() {	
		return activityId;
	}

	/** Create purchase handler for activity
	 * @param p2 {@link PurchasePlan2}
	 * @return {@link PurchaseListener}
	 */	
	protected PurchaseListener createPurchaseHandler(PurchasePlan2 p2)
	{		
		// Called by the buy listeners at each purchase, so every purchase gets a fresh handler
		// bound to the chosen plan.
		return new PurchaseHandler(this, p2, true);
	}
	
	/**
	 * Finish activity and use "zoom" animation
	 * @see android.app.Activity#finish()
	 */	
	@Override
	public void finish() {
		super.finish();
		// Applied after super.finish so the zoom_out animation covers the exit, mirroring the
		// zoom_in set in onCreate.
		overridePendingTransition(R.anim.zoom_out, 0);
	}
	
	/**
	 * Protected so a subclass can supply other text; used only when extended info is off.
	 */
	protected String getDescription()
	{
		return product.description;
	}
	
	/**
	 * Activity entry point
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(R.anim.zoom_in, 0);
		
		buyButton = (Button) findViewById(ViewIds.buy_button);
		titleView = (TextView) findViewById(ViewIds.category_title);
		
		additionalInfoView = (TextView) findViewById(ViewIds.category_additional_info);		
		
		descriptionView = (TextView) findViewById(ViewIds.category_description);
		difficultyScale = (ViewGroup) findViewById(ViewIds.category_difficulty_scale);		
		difficultyArrow = (ImageView) findViewById(ViewIds.category_difficulty_gauge_arrow);		
		bottomLine = (View) findViewById(ViewIds.bottom_line);		
		imageView = (ImageView) findViewById(ViewIds.category_image);		
				
		// Subscription users never get extended info, whatever the intent says, and onStart hides
		// the teaser for them.
		subscriptionUser = TrainerApplication.getUnitsService().getAccountType().equals(User.AccountType.SUBSCRIPTION);		
		extendedInfo = subscriptionUser ? false : getIntent().getBooleanExtra("com.velbetec.speechtrainer.sp.CATEGORY_EXTENDED_INFO", false);		
		// Only tells that plans exist; onStart still checks that the product's own plan id is
		// among them before using a store price.
		hasStoreProducts = TrainerApplication.getDataStore().getBillerPlans() != null;		
	}
	
	/**
	 * Prepare category to be displayed by its id
	 * @see android.app.Activity#onStart()
	 *  
	 */
	@Override
	protected void onStart() {
		super.onStart();		
		
		// -1 marks a missing extra; categoryId then holds "-1" and the screen closes without
		// filling any view.
		long catId = getIntent().getLongExtra("com.velbetec.speechtrainer.sp.CATEGORY_ID_TO_BUY", -1);				
		categoryId = String.valueOf(catId);		
		if (catId == -1) {
			finish();			
		}  else {
			category2 = UnitProvider.getInstance().getCategory(catId);
			product = new CategoryHelper().findBestMatch(category2, getApplicationContext());					
			// The plan can cover several categories; all of them feed the unit total and the
			// difficulty range below.
			List<Category> yy = UnitProvider.getInstance().getCategoriesByIds(product.categories);
			
			RequestCreator req = Picasso.get().load(product.imageUrl);			
			
			req.placeholder(R.drawable.shop_ic_openbook);								
			
			req.into(imageView);
			
			// The plan stores the colour without a leading '#', so one is prepended; a null or
			// empty colour falls back to white.
			int color = (TextUtils.isEmpty(product.color)) ? Color.WHITE : Color.parseColor("#" + product.color);
											
			// Min starts at the top level and max at the bottom so the first category sets both;
			// with no categories they stay 6 and 1, and the level loop below adds no icons. The
			// total sums unit counts, not categories.
			int totalCategories = 0;
			int minDifficulty = 6;
			int maxDifficulty = 1;												
			
			for(Category i : yy) {
				int nu = i.getUnits().size();					
				totalCategories += nu;						
				if (i.getStartLevel() < minDifficulty)
					minDifficulty = i.getStartLevel();
				if (i.getEndLevel() > maxDifficulty)
					maxDifficulty = i.getEndLevel();
			}			
											
			// Sum of the range's ends: levels 2 to 5 give (2 + 5) * 2 / 2 = 7, which becomes the
			// arrow drawable's level.
			int difficultyPos = (minDifficulty + maxDifficulty) * 2 / 2;
			
			String easiestLabel = difficultyLabel(minDifficulty);
			String hardestLabel = difficultyLabel(maxDifficulty);
			
			String difficultyText = (hardestLabel.equals(easiestLabel)) ? String.format("", difficultyLabel(minDifficulty)) :
				String.format("", easiestLabel, getString(StringResources.to), hardestLabel);
						 					
			String topTitle = getString(StringResources.get) + ": " + product.title;
			
			// Extended mode appends the count strings to the difficulty text and gives the view
			// four lines; otherwise the plan description gets three.
			if (extendedInfo) {
				String additionalInfo = 
					String.format("",
								   getString(StringResources.category_buy_additional_dialogs, totalCategories * 16),
								   getString(StringResources.category_buy_additional_sentences, totalCategories * 30),
								   getString(StringResources.category_buy_additional_words, totalCategories * 20)); 
				descriptionView.setText(difficultyText + additionalInfo);					
				descriptionView.setLines(4);
			} else {
				String description = getDescription();
				descriptionView.setText(description);
				descriptionView.setLines(3);
			}				
			
			// Non-subscribers see the unit total, and the teaser stays unless the
			// show_category_buy_teaser resource is false; subscribers never see the teaser.
			if (!subscriptionUser) {
				additionalInfoView.setText(getString(StringResources.category_buy_additional_levels, totalCategories));			
                if (!getResources().getBoolean(R.bool.show_category_buy_teaser)) {
                    findViewById(ViewIds.category_buy_teaser).setVisibility(View.GONE);
                }
			}  else {
				findViewById(ViewIds.category_buy_teaser).setVisibility(View.GONE);
			}								
			
			titleView.setText(topTitle);
			titleView.setTextColor(color);
			bottomLine.setBackgroundColor(color);
			difficultyArrow.getDrawable().setLevel(difficultyPos);
			// Cleared first so a second onStart, for example after returning to the screen, does
			// not stack the level icons twice.
			difficultyScale.removeAllViews();
			// One icon per level in the range, inclusive: levels 2 to 4 add three icons with
			// drawable levels 2, 3 and 4.
			for(int i = minDifficulty; i <= maxDifficulty; ++i) {
				ImageView e = (ImageView) View.inflate(this, R.layout.catalog_category_difficulty_level, null);
				difficultyScale.addView(e);
				e.getDrawable().setLevel(i);
			}
													
			BigDecimal bdPrice = product.price;
			
			String priceString;
			
			// The store's formatted price wins when the plan id has an entry in the biller plans,
			// whose values are cast to SkuDetails.
			if (hasStoreProducts && TrainerApplication.getDataStore().getBillerPlans().containsKey(product.billerPlanId)) {					
				SkuDetails s = (SkuDetails) TrainerApplication.getDataStore().getBillerPlans().get(product.billerPlanId);						
				priceString = s.getPrice();
			} else {
				// Fallback price from the plan: above 100 it is rounded, so 149.99 shows as 150,
				// while 19.99 stays 19.99; the currency goes on a second line.
				double rounded = bdPrice.doubleValue();
				priceString = (rounded > 100.0 ? String.valueOf(Math.round(rounded)) : String.valueOf(rounded)) + "\n" +
						product.priceCurrency;
			}
											
			buyButton.setText(priceString);
			
			// Logs the category id with the price truncated by longValue, so 19.99 is reported as
			// 19.
			TrainerApplication.getAnalyticsTracker().trackPurchaseEvent(EventName.PurchaseActionSelectContent, categoryId, bdPrice.longValue());
			
			buyButton.setOnClickListener(new BuyClickListener(this, product));
		}		
	}
}
