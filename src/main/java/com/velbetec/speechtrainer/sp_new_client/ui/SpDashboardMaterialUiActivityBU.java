/*
 * Builds a dashboard screen that shows training categories twice: as an auto-scrolling image pager
 * and as a two-column table of buttons that ends with a shop button. It also shows a profile
 * picture and a sliding side menu. onCreate binds the views and then calls setupSlidingMenu, which
 * creates the shared name, image and view lists, loads the categories into them and builds the
 * pager; only after that does buildCategoryTable fill the table from the same lists, and
 * reordering these calls leaves the lists null or empty when read. The pager, the table buttons
 * and the header label stay in step through currentPage and unitViews, all indexed by category
 * position.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import com.velbetec.speechtrainer.view.util.CircleTransform;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;
import com.velbetec.speechtrainer.entities.Shop;
import com.velbetec.speechtrainer.license2.SyncTask;
import com.velbetec.speechtrainer.facebook.FacebookHelper;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.BaseMenuAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.SideMenuAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.UnitPagerAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CirclePageIndicator;
import androidx.viewpager.widget.ViewPager;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.flow.FlowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpDashboardMaterialUiActivityBU extends SpUiActivityBase implements SyncTask.SyncListener {
    private static final String logTag = SpDashboardMaterialUiActivityBU.class.getSimpleName();
    /**
     * Picked once per process when the class loads, in the range 1 to 20000000, and handed out by
     * getRequestCode.
     */
    public static final int activityRequestId = TrainerApplication.getRandom().nextInt(20000000) + 1;


    protected TextView titleText;
    private FrameLayout profileButton;
    private ImageView facebookProfileImage;
    private ImageView profileImage;
    protected ImageView leftMenuButton;
    private TableLayout categoriesTable;
    /**
     * Set in setupSlidingMenu: a Facebook id sets isFacebookUser, premium status alone sets
     * hasLocalProfile, and hasDefaultPicture is true only when both of those are false.
     */
    private boolean isFacebookUser;
    private boolean hasLocalProfile;
    private boolean hasDefaultPicture;


    //file which contains user profile picture
    private File profilePictureFile;
    //indicates whether user profile picture file exists which is set after it is loaded
    private boolean profileFileExists;
    //preferable user profile picture size
    private int profilePictureSize; //specified in dp
    //indicates whether user has a profile picture which is set after profile picture have been loaded
    private boolean hasProfilePicture;
    /**
     * Border width in pixels, read from a dimension resource and used as equal padding on every
     * side of the profile image views so the white background shows around the picture.
     */
    private int profileBorderSize;
    private CirclePageIndicator indicator;
    private List<String> categoryNames;
    private List<String> categoryImages;
    private UnitPagerAdapter pagerAdapter;
    private CustomTextView categoryName;
    private ImageView categoryMiniImage;
    private List<View> unitViews;
    private ViewPager imagePager;
    /**
     * Index of the page autoScrollTask shows next; onPageSelected also writes it, so auto-scroll
     * carries on from a page the user swiped to.
     */
    private int currentPage = 0;
    private SlidingMenu slidingMenu;
    private int backPressCount;
    /**
     * Bound to the main looper so autoScrollTask runs on the UI thread and may move the pager.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shows currentPage, reposts itself for 5000 ms later and then advances the index, so after
     * the first post from setupSlidingMenu it runs until onDestroy removes it. With 3 categories
     * the pages go 0, 1, 2, 0, and so on.
     */
    final Runnable autoScrollTask = new Runnable() {
        public void run() {
            imagePager.setCurrentItem(currentPage, true);
            handler.postDelayed(autoScrollTask, 5000);
            currentPage++;
            // Skips the wrap when no categories are loaded, which avoids a modulo by zero; the
            // index then keeps counting up.
            if (categories.size() > 0)
                currentPage %= categories.size();
        }
    };
    protected View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleSideMenu();
        }
    };
    View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openProfile();
        }
    };
    /**
     * Filled by loadCategories in provider order, hidden categories included; its indexes match
     * categoryNames, categoryImages and the buttons in unitViews.
     */
    protected List<Category> categories;
    /**
     * Holds one unit for each non-hidden category, in category order.
     */
    private List<UnitMetadata> selectedUnits;

    private Shop shop;

    /**
     * For each visible category, looks up a unit id in default shared preferences under the
     * category id's string form, and uses the category's first unit when no id is stored. -9 is
     * the value read back for a missing key, so a stored id of -9 also falls back to the first
     * unit. A visible category with an empty unit list throws at get(0).
     */
    private void loadSelectedUnits() {
        selectedUnits = new ArrayList<UnitMetadata>();
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        for (Category category : categories) {
            if (category.isHidden())
                continue;
            long id = preferences.getLong(category.getId().toString(), -9);
            if (id == -9)
                selectedUnits.add(category.getUnits().get(0));
            else
                selectedUnits.add(UnitProvider.getInstance().getUnit(id));
        }
    }

    /**
     * Starts the "userProfile" flow from this activity.
     */
    private void openProfile() {
        final FlowManager flowManager = FlowManager.getInstance();
        String flowId = "userProfile";
        flowManager.initiateFlow(flowId).start(this);
    }

    /**
     * The billing provider is chosen by the id the data store holds; a dummy provider shows its
     * buy message instead of the "shop" flow.
     */
    private void openShop() {
        final BillingServiceProvider billingService = BillingServiceProvider.get(TrainerApplication.getDataStore().getBillingServiceId(getApplicationContext()));
        if (billingService.isDummy())
            billingService.showBuyMessage(this);
        else {
            final FlowManager flowManager = FlowManager.getInstance();
            String flowId = "shop";
            flowManager.initiateFlow(flowId).start(this);
        }
    }

    /**
     * Expects a bitmap that is already circled; the white background plus profileBorderSize
     * padding on all sides draws the border.
     */
    private void setProfileBitmap(Bitmap bitmap) {
        profileImage.setImageBitmap(bitmap);
        profileImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_bg));
        profileImage.setPadding(profileBorderSize, profileBorderSize, profileBorderSize, profileBorderSize);
        profileImage.invalidate();
    }

    /**
     * Facebook users get their picture loaded into the Facebook view, and the local view is
     * hidden. Everyone else gets the local view, which shows the picture file at the configured
     * path only if the file exists, the size works out above zero and the file decodes; otherwise
     * the view keeps its current image.
     */
    private void refreshProfileImage() {
        if (isFacebookUser) {
            profileImage.setVisibility(View.GONE);
            facebookProfileImage.setVisibility(View.VISIBLE);
            FacebookHelper.loadProfilePicture(facebookProfileImage);
            facebookProfileImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_bg));
            facebookProfileImage.setPadding(profileBorderSize, profileBorderSize, profileBorderSize, profileBorderSize);
            facebookProfileImage.invalidate();
        } else if (hasDefaultPicture || hasLocalProfile) {
            facebookProfileImage.setVisibility(View.GONE);
            profileImage.setVisibility(View.VISIBLE);
            profilePictureFile = new File(TrainerApplication.getAppConfig().getProfileImagePath());
            profileFileExists = profilePictureFile.exists();
            // Converts the dimension from pixels to dp: 96 px at density 2.0 gives 48. A result of
            // 0 turns off loading below.
            profilePictureSize = (int) (getResources().getDimension(R.dimen.user_profile_picture_size) / getResources().getDisplayMetrics().density);
            hasProfilePicture = profileFileExists && (profilePictureSize > 0) && (!isFacebookUser);
            if (hasProfilePicture) {
                Bitmap bitmap = BitmapFactory.decodeFile(profilePictureFile.toString());
                if (bitmap != null) {
                    setProfileBitmap(new CircleTransform().transform(bitmap));
                }
            }
        }
    }

    /**
     * Inflates the side menu layout. Tapping an entry runs the entry's click listener if it has
     * one, otherwise starts its intent, and does nothing when it has neither.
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

    /**
     * Lays out the categories two per row, with the first button drawn as selected. With an odd
     * count, the last category shares the final row with the small shop button; with an even
     * count, the shop button fills a row of its own. Example: 5 categories give rows (0,1), (2,3),
     * (4, shop), while 4 give (0,1), (2,3), (shop), and 0 gives only the shop row. Only category
     * buttons are added to unitViews, so its size equals the category count and its indexes match
     * pager positions.
     */
    private void buildCategoryTable() {
        final int size = categories.size();
        boolean isEvenSize = (size % 2 == 0);
        FrameLayout unitButton0;
        FrameLayout unitButton1;
        TableRow tableRow;
        TableLayout.LayoutParams params;
        // Re-reads the shop only if bindViews left it null; shop.getIconUrl below needs it
        // non-null.
        if (shop == null)
            shop = ((TrainerApplication)getApplication()).getShop();
        if (!isEvenSize) {
            for (int i = 0; i < size - 1; i += 2) {
                tableRow = new TableRow(getApplicationContext());
                params = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
                        TableLayout.LayoutParams.FILL_PARENT, 1f);
                params.setMargins(0, 0, 0, 10);
                tableRow.setLayoutParams(params);
                unitButton0 = createCategoryButton(categories.get(i), null, i == 0 ? R.drawable.dashboard_unit_selected_btn : R.drawable.dashboard_unit_btn, true);
                tableRow.addView(unitButton0);
                unitViews.add(unitButton0);
                unitButton1 = createCategoryButton(categories.get(i + 1), null, R.drawable.dashboard_unit_btn, false);
                tableRow.addView(unitButton1);
                unitViews.add(unitButton1);
                categoriesTable.addView(tableRow);
                categoriesTable.invalidate();
            }
            // Builds the final odd-count row; like the even-count shop row, it is added to the
            // table after the if/else.
            tableRow = new TableRow(getApplicationContext());
            params = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
                    TableLayout.LayoutParams.FILL_PARENT, 1f);
            params.setMargins(0, 0, 0, 10);
            tableRow.setLayoutParams(params);
            unitButton0 = createCategoryButton(categories.get(size - 1), null, R.drawable.dashboard_unit_btn, true);
            unitViews.add(unitButton0);
            unitButton1 = createCategoryButton(null, shop.getIconUrl(), R.drawable.dashboard_shop_small_btn, false);
            tableRow.addView(unitButton0);
            tableRow.addView(unitButton1);
        } else {
            for (int i = 0; i < size - 1; i += 2) {
                tableRow = new TableRow(getApplicationContext());
                params = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
                        TableLayout.LayoutParams.FILL_PARENT, 1f);
                params.setMargins(0, 0, 0, 10);
                tableRow.setLayoutParams(params);
                unitButton0 = createCategoryButton(categories.get(i), null, i == 0 ? R.drawable.dashboard_unit_selected_btn : R.drawable.dashboard_unit_btn, true);
                tableRow.addView(unitButton0);
                unitViews.add(unitButton0);
                unitButton1 = createCategoryButton(categories.get(i + 1), null, R.drawable.dashboard_unit_btn, false);
                tableRow.addView(unitButton1);
                unitViews.add(unitButton1);
                categoriesTable.addView(tableRow);
                categoriesTable.invalidate();
            }
            tableRow = new TableRow(getApplicationContext());
            unitButton0 = createCategoryButton(null, shop.getIconUrl(), R.drawable.dashboard_shop_btn, false);
            tableRow.addView(unitButton0);
        }
        categoriesTable.addView(tableRow);
        categoriesTable.invalidate();
        // The header label and mini image start on the first category. The image loads only when
        // its trimmed URL is longer than one character.
        String name = null;
        if (categoryNames != null && categoryNames.size() > 0) {
            name = categoryNames.get(0);
        }
        String image = null;
        if (categoryImages != null && categoryImages.size() > 0) {
            image = categoryImages.get(0);
        }
        if (name != null)
            categoryName.setText(name);
        if (image != null && image.trim().length() > 1) {
            Picasso.get().load(image).into(categoryMiniImage);
        }
    }

    /**
     * Builds one table cell: a FrameLayout with zero width and weight 1, so that cells in a row
     * share the width equally. It holds a centered, cropped image that starts as the open-book
     * drawable. A category cell opens that category. With no category, a non-null s_image loads
     * the shop icon and makes the cell open the shop. With both null, the cell has no click
     * action.
     */
    private FrameLayout createCategoryButton(final Category category, String s_image, int bgId, boolean hasPadding) {
        final FrameLayout unitButton = new FrameLayout(this);
        final ImageView imageView = new ImageView(this);
        unitButton.setBackgroundResource(bgId);
        unitButton.invalidate();
        final TableRow.LayoutParams rowParams = new TableRow.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        // The 10 px right margin goes on the left cell of a row to leave a gap before the right
        // cell.
        if (hasPadding) {
            rowParams.setMargins(0, 0, 10, 0);
        }
        unitButton.setLayoutParams(rowParams);
        unitButton.addView(imageView);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        imageView.setLayoutParams(lp);
        imageView.setImageResource(R.drawable.shop_ic_openbook);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (category != null) {
            String image = category.getImageUrlV4();
            // Picasso replaces the placeholder once the URL loads; a blank URL keeps the open-book
            // drawable.
            if (image != null && image.trim().length() > 0) {
                RequestCreator request = Picasso.get().load(image);
                request.placeholder(R.drawable.shop_ic_openbook);
                request.into(imageView);
            }
            unitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCategory(category);
                }
            });
        } else if (s_image != null) {
            RequestCreator request = Picasso.get().load(s_image);
            request.placeholder(R.drawable.dashboard_place_holder_icon);
            request.into(imageView);
            unitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openShop();
                }
            });
        }

        return unitButton;
    }

    /**
     * Needs categories and the name and image lists loaded first, because it reloads selectedUnits
     * and hands both to the adapter. The page listener is set on the indicator, which is tied to
     * the pager.
     */
    protected void setupPager() {
        loadSelectedUnits();
        imagePager.setScrollDurationFactor(4.0);
        pagerAdapter = new UnitPagerAdapter(this, categories, selectedUnits);
        imagePager.setAdapter(pagerAdapter);
        indicator.setViewPager(imagePager);
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int position) {
                // Returns early for the position equal to the number of category buttons, which
                // has no entry in unitViews or in the name and image lists.
                if (position == unitViews.size())
                    return;
                // Keeping currentPage in step means the next auto-scroll step continues from the
                // page the user chose.
                currentPage = position;
                indicator.setDrawingCacheBackgroundColor(position);
                String image = categoryImages.get(position);
                String name = categoryNames.get(position);
                if (name != null)
                    categoryName.setText(name);
                if (image != null && image.trim().length() > 1) {
                    Picasso.get().load(image).into(categoryMiniImage);
                }

                // Gives only the button at the selected position the selected background, so the
                // table mirrors the pager.
                for (int index = 0; index < unitViews.size(); index++) {
                    unitViews.get(index).setBackgroundResource(index == position ?
                            R.drawable.dashboard_unit_selected_btn : R.drawable.dashboard_unit_btn);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        };

        indicator.setOnPageChangeListener(listener);
    }

    /**
     * Looks up the views this screen uses and caches the shop; it must run before setupSlidingMenu
     * and buildCategoryTable, which read these fields.
     */
    protected void bindViews() {
        this.profileButton = (FrameLayout) findViewById(ViewIds.profile_btn);
        this.profileImage = (ImageView) findViewById(ViewIds.profile_pic);
        this.facebookProfileImage = (ImageView) findViewById(ViewIds.facebook_user_image);
        this.leftMenuButton = (ImageView) findViewById(ViewIds.left_side_menu_button);
        this.categoriesTable = (TableLayout) findViewById(ViewIds.categories_table);
        this.titleText = (TextView) findViewById(ViewIds.my_english);
        this.imagePager = (ViewPager) findViewById(ViewIds.images_view_pager);
        this.indicator = (CirclePageIndicator) findViewById(ViewIds.indicator);
        this.categoryName = (CustomTextView) findViewById(ViewIds.category_name);
        this.categoryMiniImage = (ImageView) findViewById(ViewIds.category_mini_image);
        this.shop = ((TrainerApplication) getApplication()).getShop();
    }

    /**
     * Opens the "SoundsV3" flow when the category's first unit is a pronunciation unit, and
     * "SpeakV3" otherwise. The callback puts the category id as an extra on the last intent passed
     * to onStageLoaded. A category with no units throws at get(0).
     */
    protected void openCategory(final Category category) {
        final FlowManager manager = FlowManager.getInstance();
        FlowManager.StageCallback callback = new FlowManager.StageCallback() {
            @Override
            public void onStageLoaded(String arg0, String arg1,
                                      String arg2, Intent arg3, Intent intent) {
                intent.putExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", category.getId());
            }
        };

        if (category.getUnits().get(0).isPronunciation()) {
            manager.initiateFlow("SoundsV3").startWithCallback(this, 0, callback);
        } else {
            manager.initiateFlow("SpeakV3").startWithCallback(this, 0, callback);
        }
    }

    protected void toggleSideMenu() {
        slidingMenu.toggle();
    }

    protected void bindClickListeners() {
        leftMenuButton.setOnClickListener(menuClickListener);
        profileButton.setOnClickListener(profileClickListener);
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
        return logTag;
    }

    @Override
    protected int getRequestCode() {
        return activityRequestId;
    }

    /**
     * A failed sync changes nothing. On success, runOnUiThread runs the refresh on the UI thread,
     * and runs it at once if already there.
     */
    @Override
    public void onSyncFinished(boolean success) {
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

    /**
     * An open side menu just closes. Otherwise the first press shows a toast and the second
     * requests garbage collection and goes to the home screen. backPressCount is reset only in
     * setupSlidingMenu, so the two presses need not come close together.
     */
    @Override
    public void onBackPressed() {
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return;
        }
        backPressCount++;
        if (backPressCount == 2) {
            System.gc();
            Runtime.getRuntime().runFinalization();
            Runtime.getRuntime().gc();
            goToHome();
        } else {
            Toast.makeText(this, "Tap again to exit ExampleTrainer", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The order is required: bindViews fills the fields that the next two calls read, and
     * setupSlidingMenu creates the lists that buildCategoryTable appends to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlowManager.getInstance().attachInitiatorClickListeners(this);
        bindViews();
        setupSlidingMenu();
        buildCategoryTable();
        bindClickListeners();
    }

    /**
     * On every return to the screen, this redraws the profile picture and rereads the stored unit
     * choices so the pager shows them, and it registers this activity for sync results.
     * pagerAdapter must already exist from onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshProfileImage();
        loadSelectedUnits();
        TrainerApplication.getTrainingSession().addListener(this);
        pagerAdapter.setUnits(selectedUnits);
        pagerAdapter.notifyDataSetChanged();
        categoriesTable.invalidate();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(autoScrollTask);
        super.onDestroy();
    }

    /**
     * Opens the home screen in a new task and finishes this activity.
     */
    public void goToHome() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        finish();
    }

    protected BaseMenuAdapter createSideMenuAdapter() {
        return new SideMenuAdapter(this);
    }

    /**
     * Appends each category's display name and small image URL, so both lists must already exist
     * and share indexes with categories.
     */
    protected void loadCategories() {
        categories = UnitProvider.getInstance().getCategories();
        for (Category category : categories) {
            categoryNames.add(category.getDisplayName());
            categoryImages.add(category.getImageUrlV4small());
        }
    }

    /**
     * Also sets the profile flags, creates the shared lists, loads the categories, builds the
     * pager and starts auto-scroll after 1000 ms. TOUCHMODE_NONE means the menu opens only through
     * toggle, and the behind offset leaves a strip as wide as the menu icon visible. The secondary
     * menu is an empty view.
     */
    protected void setupSlidingMenu() {

        backPressCount = 0;
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        slidingMenu.setShadowWidth(0);
        slidingMenu.setBehindOffset(getResources().getDrawable(R.drawable.dashboard_ic_menu).
                getIntrinsicWidth());
        slidingMenu.setFadeEnabled(false);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(createSideMenu());
        slidingMenu.setSecondaryMenu(new View(this));

        profileBorderSize = (int) getResources().getDimension(R.dimen.user_profile_border_size);
        final boolean isPremium = TrainerApplication.getUnitsService().isPremium();
        isFacebookUser = FacebookHelper.getFbUser().hasId();
        hasLocalProfile = isPremium;
        hasDefaultPicture = (!isFacebookUser && !hasLocalProfile);
        categoryNames = new ArrayList<String>();
        categoryImages = new ArrayList<String>();
        unitViews = new ArrayList<View>();
        loadCategories();
        setupPager();
        titleText.setText(Html.fromHtml(getString(StringResources.velbetec_bold)));
        handler.postDelayed(autoScrollTask, 1000);

    }

}
