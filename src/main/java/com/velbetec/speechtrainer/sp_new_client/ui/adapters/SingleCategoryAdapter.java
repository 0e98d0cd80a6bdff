/*
 * Lists one category per row, showing its image, colour, name and score. Scores are cached per
 * category id, and notifyDataSetChanged clears the cache so the next rebind reads fresh values.
 * When requested, the constructor appends the dummy sounds entry to the end of the list. getView
 * reuses or inflates the row, binds the data with bindCategory and then attaches click handling
 * from the base class.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.telemetry.Logger;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.CategoryHelper;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SingleCategoryAdapter extends BaseCategoryAdapter {

    private static final String TAG = SingleCategoryAdapter.class.getSimpleName();

    /**
     * This is the caller's list, so the dummy is appended to it in place.
     */
    private List<Category> categories;

    private CategoryHelper tracker;

    /**
     * Maps category id to its int score; the dummy is cached as well, under id -1.
     */
    private Map<Long,Integer> coverageCache = new HashMap<Long, Integer>();

    public SingleCategoryAdapter(Activity context, List<Category> categories) {
        this(context,categories,false);
    }

    /**
     * With soundsCategory true the list must be non-empty, because the last element is read
     * without a size check.
     */
    public SingleCategoryAdapter(Activity context, List<Category> categories, boolean soundsCategory) {
        super(context);
        this.categories = categories;
        tracker = new CategoryHelper();
        // called for its side effects; the returned values are not used
        TrainerApplication.getContentProvider();
        loadCompletedIds();
        TrainerApplication.initCounters();
        if(soundsCategory){
            // append the sounds entry unless the list already ends with it
            Category lastCategory = this.categories.get(this.categories.size()-1);
            Category dummy = createDummyCategory();
            // Whether the list already ends with the dummy depends on Category.equals against a
            // freshly built dummy.
            if(!lastCategory.equals(dummy)){
                this.categories.add(dummy);
            }
        }
    }

    @Override
    protected boolean isSoundsCategory(final Category category) {
        return category.getUnits().get(0).isPronunciation();
    }

    /**
     * Replaces the map rather than clearing it.
     */
    public void clearCoverageCache(){
        coverageCache = new HashMap<Long, Integer>();
    }

    /**
     * Protected, so a subclass can override it; the constructor calls it and ignores the returned
     * set.
     */
    protected Set<Long> loadCompletedIds() {
        return TrainerApplication.getTrainingSession().getAccount().getCompletedIds();
    }



    protected void bindCategory(final Category category, View convertView) {

        final long id = category.getId();
        ImageView categoryImage = (ImageView) convertView.findViewById(ViewIds.dashboard_category_image);
        TextView categoryNameText = (TextView) convertView.findViewById(ViewIds.dashboard_category_name);
        TextView coverageText = (TextView) convertView.findViewById(ViewIds.dashboard_category_coverage_text);

        String iconUrl = category.getImageUrlV4();

        // A null or whitespace-only URL is logged and no load is started; the view shows the
        // placeholder instead.
        if (iconUrl != null && iconUrl.trim().length() >= 1) {
            Picasso.get()
                    .load(iconUrl)
                    .placeholder(R.drawable.shop_ic_openbook)
                    .into(categoryImage);
        } else {
            Picasso.get().cancelRequest(categoryImage);
            categoryImage.setImageResource(R.drawable.shop_ic_openbook);
            Logger.error(TAG,"The image url of category with id %s is empty", String.valueOf(id));
        }

        // An empty colour string leaves 0 (transparent); a missing '#' is added, so "ff8800" and
        // "#ff8800" both give the same colour.
        int color = 0;
        String rawColor = category.getHexCategoryColor();
        if (!TextUtils.isEmpty(rawColor)) {
            if (!rawColor.startsWith("#"))
                rawColor = "#" + rawColor;
            color = Color.parseColor(rawColor);
        }

        categoryNameText.setText(category.getDisplayName());
        categoryNameText.setTextColor(color);

        categoryNameText.setTextColor(color);

        // Called on every bind, and its result is not used here.
        tracker.countItems(category);
        int totalStars = 0;
        // The first bind of a given id queries the data source and stores the score; later binds
        // of that id reuse it until the cache is cleared. Unlike the two-column adapter, the dummy
        // is looked up too, using id -1.
        if (coverageCache.containsKey(id)) {
            totalStars = coverageCache.get(id);
        } else {
            totalStars = (int) TrainerApplication.getUnitDataSource().getScoreById(id);
            coverageCache.put(id, totalStars);
        }

        coverageText.getBackground().setLevel(totalStars);
        coverageText.setText(totalStars + "%");
        coverageText.setTextColor(color);

    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int i) {
        return categories.get(i);
    }

    @Override
    public long getItemId(int i) {
        return getItem(i).hashCode();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false applies the parent's layout
            // params without adding the row, which the list does itself.
            convertView = activity.getLayoutInflater().inflate(R.layout.dashboard_single_category_list_item, viewGroup, false);
        }
        Category category = (Category) getItem(i);
        bindCategory(category, convertView);
        // The listener is set again on every bind because a recycled row may still carry the
        // handler of another category.
        bindClick(category,convertView);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // The cache must be cleared before the list rebinds, otherwise the rows would show the old
        // scores.
        clearCoverageCache();
        super.notifyDataSetChanged();
    }

}
