/*
 * Abstract dashboard screen that lists the categories of the "SpeakV3" and "Pronounciation" units,
 * with a sliding side menu, a user profile header and an optional shop button. onCreate attaches
 * flow click listeners, runs the subclass hook, builds the menu and views and registers for sync
 * results, which refresh the list. onStart asks for audio and storage permissions: a first denial
 * shows a dialog and a later denial closes the activity. Each onResume rebuilds the side menu,
 * reloads the categories into a fresh adapter, recomputes the login state, redraws the profile
 * header and adds a flow listener for analytics, which onPause removes again. Subclasses decide
 * whether the shop is enabled.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.telemetry.Logger;
import app.log.tags.AppLogKt;
import app.flow.FlowManager;
import app.flow.FlowListener;
import app.analytics.event.EventName;
import app.analytics.event.ParamKey;
import app.ui.dialog.ActionDialog;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.permissions.RequiredPermissions;
import com.velbetec.speechtrainer.permissions.PermissionManager;
import com.velbetec.speechtrainer.permissions.PermissionStatus;
import com.velbetec.speechtrainer.facebook.FacebookHelper;
import com.velbetec.speechtrainer.license2.SyncTask;
import com.velbetec.speechtrainer.login.AccountType;
import com.velbetec.speechtrainer.login.LoginManager;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.BaseCategoryAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.BaseMenuAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.SideMenuAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.SingleCategoryAdapter;
import com.velbetec.speechtrainer.view.util.CircleTransform;
import com.velbetec.speechtrainer.unit.builders.Category;

import java.io.File;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public abstract class SpDashboardFlatUiActivity extends SpUiActivityBase
        implements SyncTask.SyncListener {
    /**
     * Drawn once per class load within 1..20,000,000 and shared by all instances.
     */
    public static final int requestCode =  TrainerApplication.getRandom().nextInt(20 * 1000 * 1000) + 1;

    /**
     * Replaced on every updateViewsState call: the SpeakV3 categories come first, followed by the
     * pronunciation categories.
     */
    protected List<Category> categories;
    private BaseAdapter categoryAdapter;
    private ListView categoryList;
    private TextView userNameView;
    private TextView myEnglishView;
    private ImageView userImageView;
    private ImageView profileSideImageView;
    private ImageView facebookUserImageView;
    private SlidingMenu sideMenu;
    private View shopButton;
    /**
     * Border width in pixels, read in updateProfileViews before setProfileBitmap applies it as
     * padding on all four sides.
     */
    private int profileBorderSize;
    /**
     * Picture dimension divided by screen density; only a positive value lets the stored profile
     * image be decoded.
     */
    private int profilePictureSize;
    /**
     * Set in updateViewsState and read by updateProfileViews, which onResume calls afterwards.
     */
    private File profileImageFile;
    private boolean isMailLogin;
    private boolean isFacebookLogin;
    private boolean hasProfileImage;
    private PermissionManager permissionManager;
    /**
     * Set when the dialog first appears and never reset here, so a denial after that finishes the
     * activity instead of showing the dialog again.
     */
    private boolean permissionDialogShown = false;
    private ActionDialog permissionDialog;
    /**
     * Attached by initShopButton only when the button exists and isShopEnabled returns true.
     */
    protected final View.OnClickListener shopClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            SpDashboardFlatUiActivity.this.onShopButtonClicked();
        }

    };
    /**
     * Stage ids compared in onStageEntered to pick the analytics event.
     */
    private String profileAnalyticsKey = "user_profile";
    private String shopAnalyticsKey = "shop_stage";
    /**
     * Keeps the listener added in onResume so that onPause can remove that same instance.
     */
    private FlowListener analyticsFlowListener;


    /**
     * Runs in onCreate after flow click listeners are attached but before the menu and views are
     * set up, so no view field is assigned yet.
     */
    protected void onPreCreate() {
    }

    /**
     * Called on every resume through createSideMenuView, so an override can supply a menu that
     * changes between resumes.
     */
    protected SideMenuAdapter createSideMenuAdapter() {
        return new SideMenuAdapter(this);
    }

    /**
     * Categories must load before the adapter is built over them, and the login flags and profile
     * file set here are what updateProfileViews reads next. The shop button is made invisible
     * rather than gone, so it still takes up its space in the layout.
     */
    protected void updateViewsState() {
        Logger.debug("SP_ST_SpDashboardFlatUiActivity", "updateViewsState");

        loadCategories();
        bindCategoryAdapter();

        isMailLogin = LoginManager.getAccountType() == AccountType.EMAIL;
        isFacebookLogin = FacebookHelper.getFbUser().hasId();
        profileImageFile = new File(TrainerApplication.getAppConfig().getProfileImagePath());
        if (shopButton != null)
            shopButton.setVisibility(isShopEnabled() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected String getScreenName() {
        return "Dashboard";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dashboard_flat_layout;
    }

    @Override
    protected String getLogTag() {
        return "SP_ST_" + "SpDashboardFlatUiActivity";
    }

    @Override
    protected int getRequestCode() {
        return requestCode;
    }

    @Override
    public void onSyncFinished(boolean result) {
        // A failed sync leaves the list untouched; runOnUiThread keeps the redraw on the UI thread
        // whichever thread reports the result.
        if (!result) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                categoryAdapter.notifyDataSetChanged();
                categoryList.invalidate();
                categoryList.invalidateViews();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the menu shows, back only closes it and the activity stays.
        if (sideMenu.isMenuShowing()) {
            sideMenu.toggle();
        } else {
            super.onBackPressed();
            System.gc();
            Runtime.getRuntime().runFinalization();
            Runtime.getRuntime().gc();
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Flow initiator click listeners are attached first, ahead of the subclass hook and view
        // setup.
        FlowManager.getInstance().attachInitiatorClickListeners(this);

        onPreCreate();

        // The menu toggle button wired in initViews and the back handling both use sideMenu, so
        // the menu is created first.
        initSlidingMenu();
        initViews();
        // Paired with removeListener in onDestroy, so sync results stop reaching this activity
        // once it is destroyed.
        TrainerApplication.getTrainingSession().addListener(this);
        logDashboardLoaded();
    }

    @Override
    protected void onDestroy() {
        TrainerApplication.getTrainingSession().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without this removal, every resume would add one more listener, and each stage would be
        // logged several times.
        FlowManager.getInstance().removeListener(analyticsFlowListener);
        final BaseAdapter adapter = categoryAdapter;
        // Only SingleCategoryAdapter keeps a coverage cache; adapters of other types returned by
        // an override are skipped.
        if (adapter instanceof SingleCategoryAdapter && adapter != null) {
            ((SingleCategoryAdapter) adapter).clearCoverageCache();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results to the PermissionManager created in onStart, which then runs
        // the callback given in requestMandatoryPermissions.
        permissionManager.onRequestResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        Logger.debug("SP_ST_SpDashboardFlatUiActivity", "onResume");

        super.onResume();
        // The side menu view is rebuilt from a new adapter on every resume.
        sideMenu.setMenu(createSideMenuView());
        updateViewsState();
        registerAnalyticsEvents();

        categoryList.invalidateViews();
        // Runs after updateViewsState because it relies on the login flags and profile file set
        // there.
        updateProfileViews();
    }

    public void onShopClicked(View source) {
        // Unlike onShopButtonClicked, this opens SpShopUiActivity directly and logs no analytics
        // event.
        BillingServiceProvider billingServiceProvider = BillingServiceProvider.get(TrainerApplication.getDataStore().getBillingServiceId(getApplicationContext()));
        if (billingServiceProvider.isDummy())
            billingServiceProvider.showBuyMessage(this);
        else
            startActivity(new Intent(SpDashboardFlatUiActivity.this, SpShopUiActivity.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new manager is created on every start, before the permission request that needs it.
        permissionManager = new PermissionManager(this);
        requestMandatoryPermissions();
    }

    protected abstract boolean isShopEnabled();

    protected BaseCategoryAdapter createCategoryAdapter() {
        // Wraps the list currently held in categories, so loadCategories has to run before this.
        return new SingleCategoryAdapter(this, categories);
    }

    protected void initShopButton() {
        shopButton = findViewById(ViewIds.shop_btn);
        if (shopButton != null && isShopEnabled()) {
            shopButton.setOnClickListener(shopClickListener);
        }
    }

    /**
     * The pronunciation categories are appended to the list returned for "SpeakV3" itself. For
     * example, 3 SpeakV3 categories plus 2 pronunciation categories give 5 entries, with the
     * SpeakV3 ones first.
     */
    protected void loadCategories() {
        UnitProvider unitProvider = UnitProvider.getInstance();
        categories = unitProvider.getCategoriesByUnitName("SpeakV3");
        List<Category> pronCategories = unitProvider.getCategoriesByUnitName("Pronounciation");
        categories.addAll(pronCategories);
    }

    protected void onShopButtonClicked() {
        BillingServiceProvider billingServiceProvider = BillingServiceProvider.get(TrainerApplication.getDataStore().getBillingServiceId(getApplicationContext()));
        // A dummy provider only shows its buy message; otherwise a small-shop purchase event with
        // no label is logged and the "shop" flow starts.
        if (billingServiceProvider != null && billingServiceProvider.isDummy())
            billingServiceProvider.showBuyMessage(this);
        else {
            TrainerApplication.getAnalyticsTracker().trackPurchaseEvent(EventName.PurchaseActionClickSmallShop, null, null);
            FlowManager.getInstance().initiateFlow("shop").start(this);
        }
    }

    protected void bindCategoryAdapter() {
        categoryAdapter = createCategoryAdapter();
        categoryList.setAdapter(categoryAdapter);
    }

    private void updateProfileViews() {
        // The dimension is in pixels and is used for padding on every side of whichever profile
        // image is shown.
        profileBorderSize =
                (int) getResources().getDimension(
                        R.dimen.user_profile_border_size);
        // A Facebook login shows the Facebook picture and stores the Facebook name as the alias,
        // which updateUserName reads next.
        if (isFacebookLogin) {
            facebookUserImageView.setVisibility(View.VISIBLE);
            userImageView.setVisibility(View.GONE);
            profileSideImageView
                    .setImageResource(R.drawable.my_profile_facebook_ic);
            profileSideImageView.setVisibility(View.VISIBLE);

            FacebookHelper.loadProfilePicture(facebookUserImageView);

            facebookUserImageView.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.white_bg));
            facebookUserImageView.setPadding(profileBorderSize,
                    profileBorderSize, profileBorderSize, profileBorderSize);
            facebookUserImageView.invalidate();
            TrainerApplication.getAppConfig().setUserAlias(FacebookHelper.getFbUser()
                    .getName());
        } else {
            facebookUserImageView.setVisibility(View.GONE);
            userImageView.setVisibility(View.VISIBLE);

            // Email logins hide the side image, while other non-Facebook logins show the mail icon
            // there.
            if (isMailLogin) {
                profileSideImageView.setVisibility(View.GONE);
            } else {
                profileSideImageView
                        .setImageResource(R.drawable.my_profile_mail_ic);
                profileSideImageView.setVisibility(View.VISIBLE);
            }

            // Only a profile file that exists is decoded and cropped into a circle; a null bitmap
            // from an undecodable file leaves the current image unchanged.
            hasProfileImage = profileImageFile.exists();
            if (hasProfileImage) {
                if (profilePictureSize > 0) {
                    Bitmap imageBitmap = BitmapFactory
                            .decodeFile(profileImageFile.toString());
                    if (imageBitmap != null) {
                        setProfileBitmap(new CircleTransform().transform(imageBitmap));
                    }
                }
            }
        }

        // Runs last, so an alias just stored from Facebook is the one shown.
        updateUserName();
    }

    private void updateUserName() {
        // The device id is compared with the nick name further down to detect a guest.
        String userName = TrainerApplication.getPlatformInfo().getDeviceId();
        String userNickName = TrainerApplication.getAppConfig().getUserAlias();

        if (TextUtils.isEmpty(userNickName))  // no nick name?
        {
            userNickName = TrainerApplication.getUnitsService().getUserName(); // get full user name

            if (TextUtils.isEmpty(userNickName)) {
                Logger.error("SP_ST_SpDashboardFlatUiActivity", "setUserName(): userName is EMPTY, setting to <user>, expect problems :-(");
                // set to something that identifies it's not a good user name anyway
                userNickName = "user";
            }
        }

        // Facebook names are shown unchanged; only other logins go through the reshaping below.
        if (!isFacebookLogin) {
            // turn an e-mail address into its capitalized part before the '@'
            int atIndex = userNickName.indexOf("@");
            // atIndex > 0 skips both a missing '@' and one in first place; for instance, abc@def
            // becomes Abc.
            if (atIndex > 0) {
                //noinspection StringConcatenationMissingWhitespace
                userNickName = userNickName.substring(0, 1).toUpperCase()
                        + userNickName.substring(1, atIndex);
            }

            // a guest's nick name equals its user id
            if (userName.equals(userNickName)) {
                userNickName = getResources().getString(
                        StringResources.guest_user);
                Logger.debug("SP_ST_SpDashboardFlatUiActivity", "User with id %s is not registered as guest (locally in his device)",
                        userName);
            }
        }

        Logger.debug("SP_ST_SpDashboardFlatUiActivity", "resolved userName: <" + userNickName + ">");

        userNameView.setText(userNickName);
        userNameView.invalidate();

        // Saving the resolved name means the alias is non-empty on later calls, so the fallback
        // lookup is skipped; a guest keeps the stored guest string.
        TrainerApplication.getAppConfig().setUserAlias(userNickName);
    }

    private void setProfileBitmap(Bitmap userImageBitmap) {
        userImageView.setImageBitmap(userImageBitmap);
        userImageView.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.white_bg));
        userImageView.setPadding(profileBorderSize, profileBorderSize,
                profileBorderSize, profileBorderSize);
        userImageView.invalidate();
    }

    /**
     * An outside touch cannot dismiss the dialog. The positive button closes the activity, and the
     * negative button asks for permissions again and cancels the dialog.
     */
    private void showPermissionDialog() {
        permissionDialogShown = true;
        final ActionDialog actionDialog = ActionDialog.getInstance(this);
        actionDialog.setCancelableOnTouchOutside(false);
        actionDialog.setDialogTitle(getString(StringResources.mandatory_permissions));
        actionDialog.setMessage(getString(StringResources.mandatory_permissions_justification));
        actionDialog.setPositiveText(getString(StringResources.close_app));
        actionDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpDashboardFlatUiActivity.this.finish();
            }
        });
        actionDialog.setNegativeText(getString(StringResources.grant_access));
        actionDialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // permissionDialog is this same dialog, stored just before it is shown.
                requestMandatoryPermissions();
                if (permissionDialog != null) {
                    permissionDialog.cancel();
                }
            }
        });
        permissionDialog = actionDialog;
        actionDialog.show();
    }

    private void requestMandatoryPermissions() {
        // Only the audio and storage set is requested, wrapped in a one-element array below.
        final RequiredPermissions requiredPermissions = new RequiredPermissions.AudioStoragePermissions();

        final Function0<Unit> permissionCallback = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // Runs once the request resolves: a grant is only logged, a first denial shows the
                // explanation dialog, and a denial after that finishes the activity.
                if (permissionManager.statusOf(requiredPermissions) == PermissionStatus.GRANTED) {
                    AppLogKt.infoMessage("Permissions: user GRANTED AppMandatory");
                } else {
                    if (!permissionDialogShown) {
                        AppLogKt.warnMessage("Permissions: user DENIED AppMandatory");
                        showPermissionDialog();
                    } else {
                        SpDashboardFlatUiActivity.this.finish();
                    }
                }
                return Unit.INSTANCE;
            }
        };
        permissionManager.requestPermissions(new RequiredPermissions[]{requiredPermissions}, this, permissionCallback);
    }

    private View createSideMenuView() {
        // Inflated without a parent, since it becomes the SlidingMenu's menu view.
        ViewGroup menu = (ViewGroup) getLayoutInflater().inflate(R.layout.side_menu, null);

        ListView sideMenuList = (ListView) menu.findViewById(ViewIds.side_menu_list);
        sideMenuList.setAdapter(createSideMenuAdapter());
        sideMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                // The item is read from the list's adapter at the tapped position and captured for
                // the closed callback.
                final BaseMenuAdapter.MenuItem menuItem = (BaseMenuAdapter.MenuItem) listView.getAdapter().getItem(position);

                // run the item's action only after the menu has closed
                sideMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
                    @Override
                    public void onClosed() {
                        if (menuItem.clickListener != null)
                            menuItem.clickListener.onClick(view);
                        else if (menuItem.intent != null)
                            startActivity(menuItem.intent);

                        // Clearing the listener stops later closes, such as a swipe, from
                        // repeating the action.
                        sideMenu.setOnClosedListener(null);
                    }
                });
                // Closing the menu this way fires the onClosed listener set above.
                sideMenu.showContent();
            }
        });

        return menu;
    }

    private void initSlidingMenu() {
        sideMenu = new SlidingMenu(this);
        sideMenu.setMode(2);
        sideMenu.setTouchModeAbove(2);
        sideMenu.setShadowWidth(0);
        // The behind offset equals the width of the menu icon drawable, so that much of the
        // content stays visible while the menu is open.
        sideMenu.setBehindOffset(getResources().getDrawable(
                R.drawable.dashboard_ic_menu).getIntrinsicWidth());
        sideMenu.setFadeEnabled(false);
        sideMenu.attachToActivity(this, 1);
        // A blank view fills the secondary menu slot.
        sideMenu.setSecondaryMenu(new View(this));
    }

    private void initViews() {
        Logger.debug("SP_ST_SpDashboardFlatUiActivity", "initViews");

        findViewById(ViewIds.left_side_menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sideMenu.toggle();
            }
        });

        initShopButton();

        userImageView = (ImageView) findViewById(ViewIds.dashboard_user_image);
        categoryList = (ListView) findViewById(ViewIds.category_list);
        profileSideImageView = (ImageView) findViewById(ViewIds.dashboard_profile_side_image);
        userNameView = (TextView) findViewById(ViewIds.dashboard_user_name);
        myEnglishView = (TextView) findViewById(ViewIds.my_english);
        facebookUserImageView = (ImageView) findViewById(ViewIds.dashboard_facebook_user_image);
        // The pixel dimension is converted to density-independent units; for example, 96 px at
        // density 2.0 gives 48.
        profilePictureSize = (int) (getResources().getDimension(
                R.dimen.user_profile_picture_size) / getResources()
                .getDisplayMetrics().density);
        // The string resource holds markup, so Html.fromHtml renders it as styled text.
        myEnglishView.setText(Html.fromHtml(getString(StringResources.velbetec_bold)));
    }

    private void registerAnalyticsEvents() {
        Logger.debug("SP_ST_SpDashboardFlatUiActivity", "registerAnalyticsEvents");

        final FlowListener flowListener = new FlowListener() {
            @Override
            public void onFlowStarted(String flowId, String currentStage, String lasteStage) {
            }

            @Override
            public void onStageEntered(String stageId, String stageData) {
                // Stages with null data are ignored. The shop stage logs a main-shop purchase
                // event for the dashboard screen, and the profile stage logs a profile event
                // carrying the user name.
                if (stageData != null) {
                    if (stageId.equals(shopAnalyticsKey)) {
                        TrainerApplication.getAnalyticsTracker().trackPurchaseEvent(EventName.PurchaseActionClickMainShop, ParamKey.DashboardScreen.toString(), null);
                    } else if (stageId.equals(profileAnalyticsKey)) {
                        TrainerApplication.getAnalyticsTracker().trackProfileEvent(EventName.NavigationClickMyProfile,
                                TrainerApplication.getUnitsService().getUserName(),null);
                    }
                }
            }
        };

        FlowManager.getInstance().addListener(flowListener);
        analyticsFlowListener = flowListener;
        Logger.debug("SP_ST_SpDashboardFlatUiActivity", "registerAnalyticsEvents completed");
    }

    private void logDashboardLoaded() {
        // Logged once per onCreate with the label "1".
        TrainerApplication.getAnalyticsTracker().trackMiscEvent(EventName.DashboardLoaded, "1", null);
    }
}
