/*
 * Shows a dashboard's category list under a sliding side menu and sends analytics events for flows
 * started from it. Subscription accounts see one category per list row; other accounts see
 * categories paired two per row. Two FlowListeners have different lifetimes: one is added in
 * onCreate and removed in onDestroy, and the other is created in every onResume and removed in the
 * matching onPause. A successful sync redraws the visible rows on the UI thread.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.license2.SyncTask;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.BaseCategoryAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.BaseMenuAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.CategoryListAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.DoubleCategoryAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.SideMenuAdapter;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.velbetec.speechtrainer.user.User;

import app.flow.FlowListener;
import app.flow.FlowManager;
import app.analytics.event.EventName;
import app.analytics.event.ParamKey;

import java.util.ArrayList;
import java.util.List;

public class SpDashboardUiActivity extends SpUiActivityBase implements SyncTask.SyncListener {

	/**
	 * Picked once per process when the class loads, in the range 1 to 20000000, and returned by
	 * getRequestCode.
	 */
	public static final int requestId = TrainerApplication.getRandom().nextInt(20000000) + 1;
	private BaseAdapter categoryAdapter;
	private SlidingMenu slidingMenu;
	protected ListView categoryList;
    /**
     * Compared with the screen id in onFlowStarted and with the flow id in onStageEntered.
     */
    private String userProfileScreen = "user_profile";
    private String shopScreen = "shop_stage";
    private FlowListener createFlowListener;
    private FlowListener resumeFlowListener;
    /**
     * Evaluated once when the activity object is constructed, so the adapter choice in onCreate
     * uses the account type from that moment.
     */
    boolean isSubscription = (TrainerApplication.getUnitsService().getAccountType().equals(User.AccountType.SUBSCRIPTION));

	/**
	 * Inflates the side menu. Tapping an entry runs the entry's click listener if it has one,
	 * otherwise starts its intent, and does nothing when it has neither.
	 */
	private View createSideMenu() {
        ViewGroup result = (ViewGroup) getLayoutInflater().inflate(R.layout.side_menu,null);
        ListView sideMenuList = (ListView) result.findViewById(ViewIds.side_menu_list);
        sideMenuList.setAdapter(createSideMenuAdapter());
        sideMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final BaseMenuAdapter.MenuItem item = (BaseMenuAdapter.MenuItem) adapterView.getAdapter().getItem(position);
                if (item.clickListener != null)
                    item.clickListener.onClick(view);
                else if (item.intent != null) {
                    startActivity(item.intent);
                }
            }
        });
        return result;
    }

	@Override
	protected String getScreenName() {
		return "Dashboard";
	}
	@Override
	protected int getLayoutId() {
		return R.layout.dashboard_layout;
	}
	@Override
	protected String getLogTag() {
		return "SP_ST_Dashboard";
	}

    @Override
	protected int getRequestCode() {
		return requestId;
	}

	/**
	 * runOnUiThread moves the redraw onto the UI thread; a failed sync changes nothing.
	 */
	@Override
	public void onSyncFinished(boolean success) {
		if (success)
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					categoryList.invalidateViews();
				}
			});
	}
	/**
	 * Uses the sorted categories. Subscribers get a flat list; everyone else gets pairs.
	 */
	protected BaseCategoryAdapter createCategoryAdapter() {
		List<Category> categories = UnitProvider.getInstance().getSortedCategories();
		if (isSubscription) {
		    return new CategoryListAdapter(this, categories);
		} else {
		    List<Pair<Category, Category>> pairs = new ArrayList<Pair<Category, Category>>();
		    // i advances once inside the body and once in the loop header, so each pass takes two
		    // categories and an odd count leaves the last second slot null. Example: 5 categories
		    // give (0,1), (2,3), (4,null).
		    for (int i = 0; i < categories.size(); i++) {
                Category first = categories.get(i++);
                Category last = null;
                if (i < categories.size())
                    last = categories.get(i);
                pairs.add(new Pair<Category, Category>(first, last));
            }
		    return new DoubleCategoryAdapter(this, pairs);
        }
	}
	protected BaseMenuAdapter createSideMenuAdapter() {
        return new SideMenuAdapter(this);
    }
	protected void toggleSideMenu() {
		slidingMenu.toggle();
	}
    /**
     * An open side menu closes first; otherwise the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return;
        }
        super.onBackPressed();
    }
	/**
	 * Builds the list adapter and sliding menu, registers for sync results, and logs
	 * DashboardLoaded each time the activity is created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        FlowManager.getInstance().attachInitiatorClickListeners(this);
        categoryList = (ListView)findViewById(ViewIds.category_list);

		categoryList.setAdapter(categoryAdapter = createCategoryAdapter());

		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.setShadowWidth(0);
		slidingMenu.setBehindOffset(getResources().getDrawable(R.drawable.dashboard_ic_menu).getIntrinsicWidth());
		slidingMenu.setFadeEnabled(false);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(createSideMenu());
		slidingMenu.setSecondaryMenu(new View(this));
        ImageView leftMenuButton = (ImageView) findViewById(ViewIds.left_side_menu_button);

        leftMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSideMenu();
            }
        });

		TrainerApplication.getTrainingSession().addListener(this);
        TrainerApplication.getAnalyticsTracker().trackMiscEvent(EventName.DashboardLoaded, "1", null);
        // Logs a small profile icon click when a flow starts on the user profile screen. Flows
        // without a name are ignored.
        createFlowListener = new FlowListener() {
            @Override
            public void onFlowStarted(String flowId, String screenId, String flowName) {
                if (null == flowName) {
                    return;
                }

                if (screenId.equals(userProfileScreen)) {
                    final String productName = TrainerApplication.getUnitsService().getLastName();
                    TrainerApplication.getAnalyticsTracker().trackProfileEvent(EventName.ClickMyProfileSmallIcon, productName, 1L);
                }
            }

            @Override
            public void onStageEntered(String flowId, String screenId) {

            }
        };
        FlowManager.getInstance().addListener(createFlowListener);
	}
	/**
	 * Removes the listeners added in onCreate so the flow manager and training session stop
	 * calling this activity.
	 */
	@Override
	protected void onDestroy() {
		FlowManager.getInstance().removeListener(createFlowListener);
		TrainerApplication.getTrainingSession().removeListener(this);
		super.onDestroy();
	}
	/**
	 * Creates and registers a new stage listener on each resume, which onPause removes. Entering
	 * the shop or the user profile is logged with a different event for each, and the list rows
	 * are redrawn.
	 */
	@Override
	protected void onResume() {
		super.onResume();
        resumeFlowListener = new FlowListener() {
            @Override
            public void onFlowStarted(String s, String s1, String s2) {

            }

            @Override
            public void onStageEntered(String flowId, String screenId) {
                if (null == screenId) {
                    return;
                }

                if (flowId.equals(shopScreen)) {
                    TrainerApplication.getAnalyticsTracker().trackPurchaseEvent(EventName.PurchaseActionClickMainShop, ParamKey.DashboardScreen.toString(), null);
                } else if (flowId.equals(userProfileScreen)) {
                    final String productName = TrainerApplication.getUnitsService().getLastName();
                    TrainerApplication.getAnalyticsTracker().trackProfileEvent(EventName.NavigationClickMyProfile, productName, null);
                }
            }
        };
        FlowManager.getInstance().addListener(resumeFlowListener);
        categoryList.invalidateViews();
	}
	@Override
	protected void onPause() {
		FlowManager.getInstance().removeListener(resumeFlowListener);
		super.onPause();
	}

    /**
     * Its signature matches Android's layout onClick handler form. A dummy billing provider shows
     * its buy message; otherwise the "shop" flow starts.
     */
    public void onShopClicked(View view) {
        final BillingServiceProvider billingService = BillingServiceProvider.get(TrainerApplication.getDataStore().getBillingServiceId(getApplicationContext()));
        if (billingService.isDummy())
            billingService.showBuyMessage(this);
        else {
            final FlowManager flowManager = FlowManager.getInstance();
            String flowId = "shop";
            flowManager.initiateFlow(flowId).start(this);
        }
    }
}
