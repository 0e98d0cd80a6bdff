/*
 * Shows one row per Category, filling each row with the category image, the name and description
 * in the category colour, a completion percentage, a purchased badge, a difficulty gauge and a
 * badge counting opened units that have no stars yet. getView inflates the row on demand, then
 * calls bindCategoryView for the content and bindClick for the click handling. Progress, star and
 * completion data are read from the application's session store and units service at bind time, so
 * each bind shows their current values.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.CategoryHelper;
import com.velbetec.speechtrainer.session.SessionStore;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;
import java.util.Map;

public class CategoryListAdapter extends BaseCategoryAdapter {

    protected SessionStore store;
    protected CategoryHelper progressCalculator;
    private List<Category> categories;

    public CategoryListAdapter(Activity activity, List<Category> categories) {
        this(activity, categories, false);
    }

    /**
     * With addDummies set, the category from createDummyCategory is appended to the caller's own
     * list unless the last element already equals it. This keeps repeated construction from adding
     * it twice. The list must be non-empty here, because its last element is read.
     */
    public CategoryListAdapter(Activity activity, List<Category> categories, boolean addDummies) {
        super(activity);
        this.categories = categories;
        progressCalculator = new CategoryHelper();
        store = TrainerApplication.getContentProvider();
        if (addDummies) {
            Category lastCategory = this.categories.get(this.categories.size() - 1);
            Category dummyCategory = createDummyCategory();
            if (!lastCategory.equals(dummyCategory)) {
                this.categories.add(dummyCategory);
            }
        }
    }

    @Override
    protected boolean isSoundsCategory(Category category) {
        // Decided by the first unit alone, so the category needs at least one unit.
        return category.getUnits().get(0).isPronunciation();
    }

    protected boolean isPurchased(Category category) {
        // A category counts as purchased when its id is in the account's completed id set.
        return TrainerApplication.getTrainingSession().getAccount().getCompletedIds().contains(category.getId());
    }


    private void bindCategoryView(Category category, View v) {
        TextView categoryNameTv = (TextView) v.findViewById(ViewIds.category_name);
        TextView categoryDescriptionTv = (TextView) v.findViewById(ViewIds.category_description);
        TextView additionalInfoTv = (TextView) v.findViewById(ViewIds.category_additional_info);
        TextView coverPercentageTv = (TextView) v.findViewById(ViewIds.category_coverage);
        TextView newItems = (TextView) v.findViewById(ViewIds.new_items_notification);
        ViewGroup difficultyScale = (ViewGroup) v.findViewById(ViewIds.category_difficulty_scale);
        ImageView difficultyArrow = (ImageView) v.findViewById(ViewIds.category_difficulty_gauge_arrow);
        View bottomLine = v.findViewById(ViewIds.bottom_line);
        ImageView categoryImage = (ImageView) v.findViewById(ViewIds.category_image);

        String imgUrl = category.getImageURL();
        // Picasso loads the image asynchronously and shows the book placeholder until it arrives.
        RequestCreator requestCreator = Picasso.get().load(imgUrl);

        requestCreator.placeholder(R.drawable.shop_ic_openbook);
        requestCreator.into(categoryImage);

        // The stored hex lacks the '#', so it is prefixed before parseColor. With no colour the
        // value stays 0, which is a fully transparent ARGB value. An invalid hex string makes
        // parseColor throw.
        int colorCategory = 0;
        if (!TextUtils.isEmpty(category.getHexCategoryColor())) {
            String color = "#" + category.getHexCategoryColor();
            colorCategory = Color.parseColor(color);
        }
        categoryNameTv.setText(category.getDisplayName());

        categoryNameTv.setTextColor(colorCategory);
        categoryDescriptionTv.setText(category.getDescription());
        bottomLine.setBackgroundColor(colorCategory);
        categoryNameTv.setTextColor(colorCategory);

        //Calculate the precentage of done units based on the earned stars and total number of units in the specific category
        int totalUnitsInCategory = progressCalculator.countItems(category);

        int currentStars = TrainerApplication.getContentProvider().getCategoryCount(category);

        // Stars over units as a percentage, truncated toward zero: 3 stars over 12 units gives 25.
        int progressInPerCent = (int) ((double) currentStars / (double) totalUnitsInCategory * 100);
        // The background drawable gets the percentage as its level, and the text shows the same
        // number with a percent sign.
        coverPercentageTv.getBackground().setLevel(progressInPerCent);
        coverPercentageTv.setText(progressInPerCent + "%");

        if (isPurchased(category)) {
            additionalInfoTv.setVisibility(View.VISIBLE);
            additionalInfoTv.setText(activity.getString(StringResources.purchased));
            additionalInfoTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.catalogue_ic_purchased, 0, 0, 0);
        } else {
            additionalInfoTv.setVisibility(View.INVISIBLE);
        }

        int from = category.getStartLevel();
        int to = category.getEndLevel();
        // from * 2 + (to - from) equals from + to, so a category spanning levels 2 to 4 sets the
        // arrow level to 6.
        int level = from * 2 + (to - from);
        difficultyArrow.getDrawable().setLevel(level);
        // Old segments are cleared first because the row may be recycled. Then one segment is
        // added per level from start to end inclusive, with its drawable level set to that level:
        // 2 to 4 adds three segments.
        difficultyScale.removeAllViews();

        for (int i = from; i <= to; i++) {
            ImageView segment = (ImageView) View.inflate(activity, R.layout.catalog_category_difficulty_level, null);
            segment.getDrawable().setLevel(i);
            difficultyScale.addView(segment);
        }

        // Maps a category id to the number of units opened so far. Sounds categories and
        // categories missing from the map show no badge.
        Map<Long, Long> availableUnits = TrainerApplication.getUnitsService().getCompletionMap();

        if (!isSoundsCategory(category) && availableUnits.containsKey(category.getId())) {
            int lastUnitsAccessed = availableUnits.get(category.getId()).intValue();

            List<UnitMetadata> availableUnitsList = category.getUnits();
            int usersCategoryLength = availableUnitsList.size();

            // The opened count caps the list: with 5 of 8 units opened, units 0 to 4 are kept; a
            // count at or above the size keeps all of them.
            if (lastUnitsAccessed < usersCategoryLength) {
                availableUnitsList = availableUnitsList.subList(0, lastUnitsAccessed);
            }

            // Starts from the number of opened units and subtracts each unit with at least one
            // star: 5 opened and 3 starred leaves a badge of 2, and 0 hides the badge.
            final int lastUserUnitsAccessed = availableUnitsList.size();
            int unitCountWithoutStars = lastUserUnitsAccessed;
            for (UnitMetadata unitMetadata : availableUnitsList) {
                if (store.getStars(unitMetadata.unitId) > 0) {
                    unitCountWithoutStars--;
                }
            }

            if (unitCountWithoutStars != 0) {
                newItems.setVisibility(View.VISIBLE);

                String unitCountWithoutStarsAsString = String.valueOf(unitCountWithoutStars);
                newItems.setText(unitCountWithoutStarsAsString);
            } else {

                newItems.setVisibility(View.GONE);

            }


        } else {
            newItems.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from Category.hashCode rather than the position, so they follow the object
        // rather than its place in the list.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            final LayoutInflater layoutInfalter = activity.getLayoutInflater();
            v = layoutInfalter.inflate(R.layout.dashboard_single_category_row_layout, null);
        }
        Category category = (Category) getItem(position);

        bindCategoryView(category, v);
        bindClick(category, v);
        return v;
    }

}
