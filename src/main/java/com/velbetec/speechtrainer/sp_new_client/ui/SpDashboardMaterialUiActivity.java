/*
 * Builds the dashboard screen: a paged header of units per category, a two-column table of
 * category buttons ending with a shop button, a sliding side menu, the user's profile picture and
 * a licence-status label. Nearly all setup happens in onResume. It rebuilds the views, menu,
 * lists, pager and table each time in a fixed order, because later steps read fields that earlier
 * ones fill: bound views, category lists, unitLayouts and loginType. Category buttons and pager
 * pages share indexes, so swiping the pager recolours the matching button and updates the header
 * name and image. Taps on buttons, the menu and the shop start named flows through FlowManager,
 * and a successful sync refreshes the pager and table on the UI thread.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.facebook.FacebookHelper;
import com.velbetec.speechtrainer.login.AccountType;
import com.velbetec.speechtrainer.login.LoginManager;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;
import com.velbetec.speechtrainer.entities.Shop;
import com.velbetec.speechtrainer.license2.SyncTask;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.BaseMenuAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.BaseMenuAdapter.MenuItem;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.SideMenuAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.UnitPagerAdapter;
import com.velbetec.speechtrainer.view.util.CircleTransform;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CirclePageIndicator;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.flow.FlowManager;
import app.flow.FlowManager.StageCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Also receives sync results through SyncListener; onSyncFinished relies on pagerAdapter and
 * categoriesTable, which only onResume's setup assigns.
 */
public class SpDashboardMaterialUiActivity extends SpUiActivityBase implements SyncTask.SyncListener {
    private static final String TAG = SpDashboardMaterialUiActivity.class.getSimpleName();

    /**
     * Drawn once when the class loads and returned as this screen's request code;
     * nextInt(20000000) gives 0 to 19,999,999, so after adding one the value is between 1 and
     * 20,000,000.
     */
    public static final int uniqueId = TrainerApplication.getRandom().nextInt(20000000) + 1;

    protected ImageView leftSideMenuButton;

    private FrameLayout profileButton;

    private TableLayout categoriesTable;

    private CustomTextView categoryName;

    private CustomTextView daysLeft;

    private ImageView categoryMiniImage;

    private ImageView profilePic;

    private ImageView facebookUserImage;

    /**
     * Counts back presses made while the side menu is closed; it is reset to zero only in
     * setupSlidingMenu, that is, on each resume.
     */
    private int backPressCount;

    private AccountType loginType;

    private SlidingMenu slidingMenu;

    private ViewPager imagesViewPager;

    private CirclePageIndicator indicator;

    protected TextView brandLabel;

    private UnitPagerAdapter pagerAdapter;

    private List<String> categoryNames;

    private List<String> categoryImageUrls;

    /**
     * Category buttons in category order, without the shop button, so index i matches category i
     * and pager page i.
     */
    private List<View> unitLayouts;

    protected List<Category> categories;

    /**
     * Null until the first setupViewPager, which afterwards clears and refills this same list
     * instead of replacing it.
     */
    private List<UnitMetadata> unitItems = null;

    /**
     * Index of the pager page shown first and used for the header name and image; it starts at the
     * third page and then follows swipes.
     */
    private int selectedCategoryIndex = 2;

    private Shop shop;

    private int profilePictureSize;

    /**
     * Set in updateProfileImage for email and guest accounts: the picture is drawn only when the
     * file exists and the dp size is positive.
     */
    private boolean hasProfilePicture;

    private boolean profilePictureExists;

    private File profilePictureFile;

    /**
     * Padding in pixels around the profile image so the white background shows as a border; read
     * in setupSlidingMenu.
     */
    private int profileBorderSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are not bound here; bindViews and the rest of the setup run in onResume.
        FlowManager.getInstance().attachInitiatorClickListeners(this);
    }

    private static final Long KEY_ENTIRE_SHOP = 1L;

    private void openEntireShop() {
        // Records the shop under product key 1 and then a transaction, before launching the shop
        // flow.
        TrainerApplication.getAnalyticsTracker().trackProduct(KEY_ENTIRE_SHOP, "EntireShop"); // 1 - Entire shop
        TrainerApplication.getAnalyticsTracker().trackTransaction("EntireShop", "detail");
        FlowManager.getInstance().initiateFlow("shop").start(this);
    }

    /**
     * Attached to leftSideMenuButton in setClickListeners; it opens or closes the sliding menu.
     */
    protected View.OnClickListener profileClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            toggleSideMenu();

        }
    };

    /**
     * Attached to profileButton in setClickListeners; it starts the user-profile flow.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            openUserProfile();

        }
    };

    /**
     * Used for email and guest accounts; the white background plus equal padding on all four sides
     * gives the image a border profileBorderSize pixels wide.
     */
    private void setProfileBitmap(Bitmap profilePicBitmap) {
        profilePic.setImageBitmap(profilePicBitmap);
        //set background
        profilePic.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_bg));
        profilePic.setPadding(profileBorderSize, profileBorderSize, profileBorderSize, profileBorderSize);
        profilePic.invalidate();

    }

    @SuppressWarnings("deprecation")
    private void updateProfileImage() {
        // Depends on loginType, which setupSlidingMenu sets, so this must run after it. Account
        // types other than Facebook, email and guest leave both images unchanged.
        if (loginType.equals(AccountType.FACEBOOK)) {
            profilePic.setVisibility(View.GONE);
            facebookUserImage.setVisibility(View.VISIBLE);
            FacebookHelper.loadProfilePicture(facebookUserImage);
            //set background
            facebookUserImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_bg));
            facebookUserImage.setPadding(profileBorderSize, profileBorderSize, profileBorderSize, profileBorderSize);
            facebookUserImage.invalidate();

        } else if (loginType.equals(AccountType.EMAIL) || loginType.equals(AccountType.GUEST)) {

            facebookUserImage.setVisibility(View.GONE);
            profilePic.setVisibility(View.VISIBLE);

            profilePictureFile = new File(TrainerApplication.getAppConfig().getProfileImagePath());
            profilePictureExists = profilePictureFile.exists();
            // The dimension in pixels divided by density gives dp, e.g. 96 px at density 2.0 gives
            // 48; only whether it is positive matters below.
            profilePictureSize = (int) (getResources().getDimension(R.dimen.user_profile_picture_size) / getResources().getDisplayMetrics().density);
            hasProfilePicture = profilePictureExists && profilePictureSize > 0;

            if (hasProfilePicture) {
                final String picUri = profilePictureFile.toString();
                Bitmap profilePicBitmap = BitmapFactory.decodeFile(picUri);

                // A file that cannot be decoded yields null, and the previously shown image then
                // stays.
                if (profilePicBitmap != null) {
                    profilePicBitmap = new CircleTransform().transform(profilePicBitmap);
                    setProfileBitmap(profilePicBitmap);
                }
            }
        }
    }

    @Override
    protected String getScreenName() {
        return "Dashboard";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dashboard_material_layout;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected boolean shouldCheckSession() {
        return false;
    }

    @Override
    protected int getRequestCode() {
        return uniqueId;
    }

    @Override
    public void onSyncFinished(final boolean success) {
        // A failed sync changes nothing. The listener may be called off the UI thread, so the view
        // updates are posted to it.
        if (success) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pagerAdapter.notifyDataSetChanged();
                    categoriesTable.invalidate();
                }
            });
        }
    }

    private View createSideMenu() {
        // Inflated without a parent; setupSlidingMenu passes the result to SlidingMenu.setMenu.
        final ViewGroup rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.side_menu, null);
        final ListView menuList = (ListView) rootView.findViewById(ViewIds.side_menu_list);
        final BaseMenuAdapter menuAdapter = createSideMenuAdapter();
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final MenuItem menuItem = (MenuItem) parent.getAdapter().getItem(position);
                final View.OnClickListener clickListener = menuItem.clickListener;
                // An item's click listener takes precedence over its intent; an item with neither
                // does nothing.
                if (clickListener != null) {
                    clickListener.onClick(view);
                } else if (menuItem.intent != null) {
                    startActivity(menuItem.intent);
                }
            }
        });
        return rootView;
    }

    /**
     * Requires categories, unitLayouts and the bound views from onResume's earlier steps. With an
     * odd count, e.g. 5, the rows are (0,1), (2,3) and (4, small shop). With an even count, e.g.
     * 4, the rows are (0,1), (2,3) and a row holding only the full shop button. With no categories
     * only the shop row is added.
     */
    private void populateCategories() {

        final int numOfCategories = categories.size();
        final boolean categoryListIsEven = (numOfCategories % 2 == 0);
        Category lastUnit = null;
        TableRow row;

        // bindViews normally sets shop already; this fills it if it is still null.
        if (shop == null) {
            shop = ((TrainerApplication) getApplication()).getShop();
        }

        if (!categoryListIsEven) {
            int i = 0;

            //put as many as we can in even rows.
            for (i = 0; i < numOfCategories - 1; i += 2) {

                // The loop stops before the last index so i+1 stays valid; for 5 categories it
                // visits i = 0 and 2, and only category 0 starts with the selected background.
                row = new TableRow(getApplicationContext());
                final TableLayout.LayoutParams tableRowParams =
                        new TableLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                tableRowParams.setMargins(0, 0, 0, 10);
                row.setLayoutParams(tableRowParams);

                //first button
                FrameLayout btn1 = createCategoryButton(categories.get(i), null, i == 0 ? R.drawable.dashboard_unit_selected_btn : R.drawable.dashboard_unit_btn, true);
                row.addView(btn1);

                //extend checked view
                unitLayouts.add(btn1);

                //second button
                FrameLayout btn2 = createCategoryButton(categories.get(i + 1), null, R.drawable.dashboard_unit_btn, false);
                row.addView(btn2);
                unitLayouts.add(btn2);

                categoriesTable.addView(row);
                categoriesTable.invalidate();
            }

            row = new TableRow(getApplicationContext());
            final TableLayout.LayoutParams tableRowParams =
                    new TableLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            tableRowParams.setMargins(0, 0, 0, 10);
            row.setLayoutParams(tableRowParams);

            // The leftover odd category shares the last row with the small shop button and is
            // added to unitLayouts like the others.
            lastUnit = categories.get(numOfCategories - 1);
            FrameLayout btn1 = createCategoryButton(lastUnit, null, R.drawable.dashboard_unit_btn, true);

            unitLayouts.add(btn1);

            //shop small
            FrameLayout shopLayout = createCategoryButton(null, shop.getIconUrl(), R.drawable.dashboard_shop_small_btn, false);

            //add them to last row
            row.addView(btn1);
            row.addView(shopLayout);

        } else {
            // Same pairing as above; for 4 categories i is 0 and 2, which covers every category.
            for (int i = 0; i < numOfCategories - 1; i += 2) {

                row = new TableRow(getApplicationContext());
                final TableLayout.LayoutParams tableRowParams =
                        new TableLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                tableRowParams.setMargins(0, 0, 0, 10);
                row.setLayoutParams(tableRowParams);

                //first button
                FrameLayout btn1 = createCategoryButton(categories.get(i), null, i == 0 ? R.drawable.dashboard_unit_selected_btn : R.drawable.dashboard_unit_btn, true);
                row.addView(btn1);
                unitLayouts.add(btn1);

                //second button
                FrameLayout btn2 = createCategoryButton(categories.get(i + 1), null, R.drawable.dashboard_unit_btn, false);
                row.addView(btn2);
                unitLayouts.add(btn2);

                categoriesTable.addView(row);
                categoriesTable.invalidate();
            }
            //shop last
            row = new TableRow(getApplicationContext());
            // Here the shop button gets a row of its own, using the full-size shop drawable.
            FrameLayout shopLayout = createCategoryButton(null, shop.getIconUrl(), R.drawable.dashboard_shop_btn, false);
            row.addView(shopLayout);
        }
        // Adds the final row built in whichever branch ran.
        categoriesTable.addView(row);
        categoriesTable.invalidate();

        String name = null;
        String url = null;

        // The size checks leave the header unchanged when there are too few categories, e.g. with
        // two categories index 2 is skipped.
        if (categoryNames != null && categoryNames.size() > selectedCategoryIndex)
            name = categoryNames.get(selectedCategoryIndex);
        if (categoryImageUrls != null && categoryImageUrls.size() > selectedCategoryIndex)
            url = categoryImageUrls.get(selectedCategoryIndex);

        if (name != null)
            categoryName.setText(name);
        // The URL needs at least two non-blank characters before it is loaded.
        if (url != null && url.trim().length() > 1) {
            Picasso.get().load(url).into(categoryMiniImage);
        }

    }

    /**
     * A null category makes a shop button loaded from imgUrl and wired to openEntireShop;
     * otherwise the button shows and opens that category. margin adds a 10 px right gap, used for
     * left-hand buttons, and width 0 with weight 1 splits a row equally between its buttons.
     */
    private FrameLayout createCategoryButton(Category category, String imgUrl, int drawableId, boolean margin) {
        final FrameLayout btnLayout = new FrameLayout(this);
        final ImageView img = new ImageView(this);

        btnLayout.setBackgroundResource(drawableId);
        btnLayout.invalidate();

        final TableRow.LayoutParams params = new TableRow.LayoutParams(0, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        if (margin)
            params.setMargins(0, 0, 10, 0);
        btnLayout.setLayoutParams(params);
        btnLayout.addView(img);

        // Category icons fill the button; the shop icon wraps its content and is centred.
        final FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(category == null ? android.view.ViewGroup.LayoutParams.WRAP_CONTENT : android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        imgParams.gravity = Gravity.CENTER;
        img.setLayoutParams(imgParams);
        // The placeholder remains when no URL is loaded, or until Picasso replaces it.
        img.setImageResource(R.drawable.category_icon_placeholder);
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (category != null) {
            String iconUrl = category.getImageUrlV4();
            // A blank icon URL keeps the placeholder; the click listener below is set either way.
            if (iconUrl != null && iconUrl.trim().length() > 0) {
                RequestCreator request = Picasso.get().load(iconUrl);
                request.fit();
                request.into(img);
            }
            btnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCategory(category);
                }
            });
        } else if (imgUrl != null) {
            RequestCreator request = Picasso.get().load(imgUrl);
            request.fit();
            request.placeholder(R.drawable.dashboard_place_holder_icon);
            request.into(img);
            btnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEntireShop();
                }
            });
        }

        return btnLayout;

    }

    @Override
    public void onBackPressed() {
        // An open side menu is closed first, and that press does not count toward exiting.
        if (this.slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        } else {
            backPressCount++;

            // The second counted press finishes the activity; the first one only shows a toast.
            if (backPressCount == 2) {
                this.finish();
            } else {
                Toast.makeText(this, "Tap again to exit Velbetec", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {
        // Rebuilds the screen on every resume. The order matters: bindViews clears the table and
        // fetches views the later steps use; setupSlidingMenu sets loginType, fresh lists,
        // categories and pagerAdapter; populateCategories fills unitLayouts, which the pager
        // listener reads; updateProfileImage needs loginType.
        super.onResume();

        bindViews();
        setupSlidingMenu();
        populateCategories();
        setClickListeners();
        updateProfileImage();
        // Hands the adapter the unit list that setupViewPager filled.
        pagerAdapter.setUnits(unitItems);
        pagerAdapter.notifyDataSetChanged();
        categoriesTable.invalidate();
    }

    protected BaseMenuAdapter createSideMenuAdapter() {
        return new SideMenuAdapter(this);
    }

    protected void loadCategories() {
        // categoryNames and categoryImageUrls must already exist and be empty; setupSlidingMenu
        // creates them just before calling this. Index i of each list matches category i.
        categories = UnitProvider.getInstance().getSortedCategories();

        for (Category category : categories) {
            categoryNames.add(category.getDisplayName());
            categoryImageUrls.add(category.getImageUrlV4small());
        }
    }

    protected void toggleSideMenu() {
        slidingMenu.toggle();
    }

    protected void setupSlidingMenu() {
        // Besides the menu, this resets the back-press count, reads the account type and border
        // size, creates the name, URL and button lists, loads categories, builds the pager and
        // sets the brand and licence labels. Each call creates a new SlidingMenu.
        backPressCount = 0;

        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(2);
        slidingMenu.setTouchModeAbove(2);
        slidingMenu.setShadowWidth(0);

        Drawable drawable = getResources().getDrawable(R.drawable.dashboard_ic_menu);
        // The open menu leaves a strip as wide as the menu icon visible.
        int backGround = drawable.getIntrinsicWidth();

        slidingMenu.setBehindOffset(backGround);
        slidingMenu.setFadeEnabled(false);
        slidingMenu.attachToActivity(this, 1);

        slidingMenu.setMenu(createSideMenu());
        // The secondary menu is an empty View.
        slidingMenu.setSecondaryMenu(new View(this));

        loginType = LoginManager.getAccountType();

        profileBorderSize = (int) (getResources().getDimension(R.dimen.user_profile_border_size));

        categoryNames = new ArrayList<String>();
        categoryImageUrls = new ArrayList<String>();
        unitLayouts = new ArrayList<View>();

        loadCategories();
        setupViewPager();
        brandLabel.setText(Html.fromHtml(getString(StringResources.velbetec_bold)));

        String daysleftLbl = "";
        // Guests get a fixed label; for other accounts the current time is compared with the value
        // held in expirationDate.
        if (TrainerApplication.getTrainingSession().getAccount().isGuest()) {
            daysleftLbl = "Free lessons only";
        } else {

            final long currentDate = System.currentTimeMillis();
            final long expirationDate = TrainerApplication.getTrainingSession().getAccount().getUserId();

            if (currentDate >= expirationDate) {
                daysleftLbl = "License expired";
            } else {
                // One day is 86,400,000 ms. The long division drops the remainder, so 2 days 23
                // hours shows as 2.
                final long days = Math.round((expirationDate - currentDate) / (86400 * 1000));
                daysleftLbl = "Premium lessons: " + String.valueOf(days) + " days left";
            }
        }

        daysLeft.setText(daysleftLbl);

    }

    protected void setupViewPager() {
        // Reuses the unitItems list object if it exists. This needs categories loaded and
        // imagesViewPager and indicator bound, and the page listener is registered on the
        // indicator after it is linked to the pager.
        if (unitItems == null) {
            unitItems = new ArrayList<UnitMetadata>();
        } else {
            unitItems.clear();
        }

        loadUnitItems();
        pagerAdapter = new UnitPagerAdapter(this, categories, unitItems);
        imagesViewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(imagesViewPager);

        // Opens on selectedCategoryIndex with smooth scrolling.
        imagesViewPager.setCurrentItem(selectedCategoryIndex, true);

        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // A position equal to unitLayouts.size() is ignored; for all others, names, URLs
                // and buttons are looked up by the page index.
                if (arg0 != unitLayouts.size()) {
                    selectedCategoryIndex = arg0;
                    indicator.setDrawingCacheBackgroundColor(arg0);

                    String url = categoryImageUrls.get(arg0);
                    String name = categoryNames.get(arg0);

                    if (name != null) {
                        categoryName.setText(name);
                    }

                    if (url != null && url.trim().length() > 1) {
                        Picasso.get().load(url).into(categoryMiniImage);
                    }

                    //update color
                    for (int i = 0; i < unitLayouts.size(); ++i) {
                        // Gives the selected background to the button whose index equals the page
                        // and resets all the others.
                        final View lnkView = unitLayouts.get(i);
                        lnkView.setBackgroundResource(i == arg0 ? R.drawable.dashboard_unit_selected_btn : R.drawable.dashboard_unit_btn);
                    }
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        };


        indicator.setOnPageChangeListener(pageChangeListener);

    }

    private void loadUnitItems() {

        // Adds one unit per category, in category order. A stored long under the category id
        // string names the last unit; the -9 default means nothing is stored, and then the
        // category's first unit is used, so the category needs at least one unit.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        UnitMetadata unit;

        for (Category cat : categories) {
            //check if we have preference to "remember" the last played pager unit

            final long unitId = preferences.getLong(cat.getId().toString(), -9L);

            if (unitId == -9L) {
                unit = cat.getUnits().get(0);
                unitItems.add(unit);
            } else {
                unitItems.add(UnitProvider.getInstance().getUnit(unitId));
            }
        }
    }

    protected void bindViews() {
        // Must run before the other setup steps. Removing all table views keeps rows from piling
        // up when onResume runs again.
        profileButton = (FrameLayout) findViewById(ViewIds.profile_btn);
        profilePic = (ImageView) findViewById(ViewIds.profile_pic);
        facebookUserImage = (ImageView) findViewById(ViewIds.facebook_user_image);
        leftSideMenuButton = (ImageView) findViewById(ViewIds.left_side_menu_button);
        categoriesTable = (TableLayout) findViewById(ViewIds.categories_table);
        brandLabel = (TextView) findViewById(ViewIds.my_english);
        imagesViewPager = (ViewPager) findViewById(ViewIds.images_view_pager);
        indicator = (CirclePageIndicator) findViewById(ViewIds.indicator);

        categoryName = (CustomTextView) findViewById(ViewIds.category_name);
        categoryMiniImage = (ImageView) findViewById(ViewIds.category_mini_image);

        categoriesTable.removeAllViews();

        shop = ((TrainerApplication) getApplication()).getShop();
        daysLeft = (CustomTextView) findViewById(ViewIds.days_left);
    }

    protected void setClickListeners() {
        // leftSideMenuButton toggles the side menu, and profileButton opens the profile.
        leftSideMenuButton.setOnClickListener(profileClickListener);
        profileButton.setOnClickListener(menuClickListener);
    }

    //show category units list
    protected void openCategory(final Category category) {
        // When the stage loads, the callback puts the category id into the target intent.
        StageCallback callBack = new StageCallback() {

            @Override
            public void onStageLoaded(String flowName, String stageName, String moduleName, Intent sourceIntent,
                                      Intent targetIntent) {
                targetIntent.putExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", category.getId());

            }
        };

        // The first unit decides the flow: pronunciation units open SoundsV3, all others SpeakV3.
        // The category must therefore have at least one unit.
        UnitMetadata item = category.getUnits().get(0);
        if (item.isPronunciation()) {
            FlowManager.getInstance().initiateFlow("SoundsV3").startWithCallback(this, 0, callBack);
        } else {
            FlowManager.getInstance().initiateFlow("SpeakV3").startWithCallback(this, 0, callBack);
        }

    }

    private void openUserProfile() {
        FlowManager.getInstance().initiateFlow("userProfile").start(this);
    }

}
