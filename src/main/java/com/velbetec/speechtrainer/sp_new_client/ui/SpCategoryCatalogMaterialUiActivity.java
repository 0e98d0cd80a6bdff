/*
 * Shows one category's units and, once available, its banner. Each onResume rebuilds the category,
 * a new Handler and the list adapter, binds the views, starts the download of unit names and posts
 * bannerRefresher. The refresher reads the application's banner metadata every 500 ms until
 * showBanner finds a banner for this category, then asks the API client to fetch banners. onPause
 * removes any pending refresh, back navigation starts the Main flow, and onUpdate toggles a tagged
 * banner fragment.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.analytics.event.EventName;
import app.telemetry.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.callbacks.UpdateListener;
import com.velbetec.speechtrainer.sp_base.entities.Banner;
import com.velbetec.speechtrainer.sp_base.entities.BannerListMetadata;
import com.velbetec.speechtrainer.sp_base.entities.State;
import com.velbetec.speechtrainer.sp_base.entities.ShopEntities.BannerStateType;
import com.velbetec.speechtrainer.sp_base.web.SpApiClient;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.UnitListAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.strings.LocalizedStrings;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.squareup.picasso.Picasso;

import app.flow.FlowManager;

public class SpCategoryCatalogMaterialUiActivity extends SpUiActivityBase implements
		UpdateListener {

	private static final String TAG = SpCategoryCatalogMaterialUiActivity.class
			.getSimpleName();
	/**
	 * nextInt(20000000) yields 0 to 19999999, so the code falls in 1 to 20000000; it is drawn once
	 * per class load.
	 */
	public static final int activityId = TrainerApplication.getRandom()
			.nextInt(20000000) + 1;
	/**
	 * Sent as the unit id with catalog analytics events.
	 */
	private static final Long defaultUnitId = 1L;
	private UnitListAdapter unitsAdapter;
	private Fragment bannerFragment;

	private Handler handler;

	private Category category;

	private ImageView categoryImage;
	private CustomTextView categoryNameView;
	private ListView unitsList;

	private FrameLayout bannerView;
	private ImageView bannerBackground;
	private ImageView bannerCategoryImage;
	private CustomTextView bannerCategoryName;
	private LinearLayout bottomContainer;

	private int refreshDelayMs = 500;
	private boolean bannerShown = false;
	private BannerListMetadata bannerMetadata;

	/**
	 * Runs on every onResume, so the handler stopped in onPause is replaced by a new one before
	 * the refresher is posted again.
	 */
	private void initCategory() {
		category = getCategory();
		handler = new Handler();
		unitsAdapter = new UnitListAdapter(category, this, false, true);
	}

	private void initViews() {
		Logger.debug(TAG, "initClassViews: enter");

		bottomContainer = (LinearLayout) findViewById(ViewIds.bottom_container);

		categoryNameView = (CustomTextView) findViewById(ViewIds.category_name);
		categoryImage = (ImageView) findViewById(ViewIds.category_image);
		unitsList = (ListView) findViewById(ViewIds.units_list);
		unitsList.setAdapter(unitsAdapter);
		bannerView = (FrameLayout) findViewById(ViewIds.banner);
		bannerCategoryName = (CustomTextView) findViewById(ViewIds.banner_category_name);
		bannerBackground = (ImageView) findViewById(ViewIds.banner_background_image);
		bannerCategoryImage = (ImageView) findViewById(ViewIds.banner_category_image);

		bannerView.setVisibility(View.GONE);
		bannerView.setClickable(false);

		String nameCategory = category.getDisplayName();
		String imageCategory = category.getImageURL();
		// A null name or URL, or one shorter than two characters after trimming, leaves the
		// layout's default in place.
		if (nameCategory != null && nameCategory.trim().length() > 1) {
			categoryNameView.setText(nameCategory);
		}
		if (imageCategory != null && imageCategory.trim().length() > 1) {
			Picasso.get().load(imageCategory).into(categoryImage);
		}

		Logger.debug(TAG, "initClassViews: get Unit Names");
		LocalizedStrings.forLanguage("");
		// The callback redraws the visible rows so they pick up the names once the download
		// completes.
		UnitProvider.getInstance().downloadUnitNames("",
				new Runnable() {
					@Override
					public void run() {
						unitsList.invalidateViews();
					}
				});
	}

	// Polls for the banner metadata until a banner of this category was shown
	private Runnable bannerRefresher = new Runnable() {
		@Override
		public void run() {
			bannerMetadata = TrainerApplication.getBannerMetadata();
			showBanner();
			if (!bannerShown) {
				// No banner yet, so it tries again after refreshDelayMs; the refresher stops
				// rescheduling itself as soon as bannerShown turns true.
				handler.postDelayed(this, refreshDelayMs);
			} else {
				// Reached once, on the tick that found the banner.
				SpApiClient.getInstance().fetchBanners();
			}
		}
	};

	private void showBanner() {
		if (bannerMetadata != null) {
			Banner banner = bannerMetadata.getBannerForCategoryId(category.getId());
			if (banner != null) {

				// The banner is shown only when it has a closed state; bannerShown is set either
				// way, so a banner without one stops the polling while the view stays hidden.
				State state = banner.getState(BannerStateType.CLOSED_STATE);
				if (state != null) {
					Picasso.get()
							.load(state.getBackgroundImageUrl())
							.into(bannerBackground);
					Picasso.get()
							.load(state.getIconImageUrl())
							.into(bannerCategoryImage);
					String title = state.getTitle();
					if (title != null) {
						bannerCategoryName.setText(title);
					}
					bannerView.setVisibility(View.VISIBLE);
				}
				bannerShown = true;
			}
		}
	}

	private void stopBannerRefresh() {
		handler.removeCallbacks(bannerRefresher);
	}

	@Override
	protected String getScreenName() {
		return "Catalog";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.category_catalog_material_layout;
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}

	@Override
	protected int getRequestCode() {
		return activityId;
	}

	/**
	 * Logs the back click, sets the slide transition, starts the Main flow and finishes this
	 * screen, in that order.
	 */
	protected void exitCatalog() {
		TrainerApplication.getAnalyticsTracker().trackCatalogEvent(
				EventName.ClickBack, category.getDisplayName(), defaultUnitId);
		overridePendingTransition(R.anim.slide_right_to_left,
				R.anim.slide_right_to_left_exit);
		FlowManager.getInstance().initiateFlow("Main", true)
				.start(this);

		finish();
	}

	@Override
	public void onBackClicked(View source) {
		exitCatalog();
	}

	/**
	 * Overridden without calling super, so the system back key leaves the catalog instead of
	 * popping the banner fragment from the back stack.
	 */
	@Override
	public void onBackPressed() {
		exitCatalog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntent().getStringExtra("type");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The polling goes on until a banner shows, so it is stopped either way; onResume posts it
		// again.
		stopBannerRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initCategory();
		initViews();
		// Posted to the handler made by initCategory just above, so it must follow that call.
		handler.post(bannerRefresher);
	}

	@Override
	public void onUpdate() {
		// Toggles the banner fragment: when the tag is found the back stack is popped; otherwise
		// the fragment is added under that tag and pushed, so the next update removes it.
		if (this.getFragmentManager().findFragmentByTag("banner_fragment") != null) {
			this.getFragmentManager().popBackStack();
		} else {
			this.getFragmentManager()
					.beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_NONE)
					.add(ViewIds.catalog_container, bannerFragment,
							"banner_fragment").addToBackStack(null).commit();
		}
	}
}
