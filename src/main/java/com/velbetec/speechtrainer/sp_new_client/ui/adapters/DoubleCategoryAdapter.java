/*
 * Lays categories out two per row; each row is a Pair whose left or right cell may be null, and a
 * null cell is hidden. When requested, the constructor adds the dummy sounds entry, either into
 * the free right cell of the last row or as a new row. getView reuses or inflates the row layout
 * and bindRow binds each present cell: bindCategoryCell fills its image, colour, split name and
 * score, and the base bindClick attaches its click handler. isEnabled returns false for every row,
 * so clicks are handled by the cell views and not by the list.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DoubleCategoryAdapter extends BaseCategoryAdapter {

    /**
     * This is the caller's own list, not a copy; the constructor's set and add calls change it in
     * place.
     */
    private List<Pair<Category, Category>> rows;

    public DoubleCategoryAdapter(Activity activity, List<Pair<Category, Category>> rows) {
        this(activity,rows,false);
    }
    /**
     * With soundsCategory true the rows list must be non-empty, because the last row is read
     * without a size check.
     */
    public DoubleCategoryAdapter(Activity activity, List<Pair<Category, Category>> rows, boolean soundsCategory) {
        super(activity);
        this.rows = rows;
        // called for its side effects; the returned value is not used
        TrainerApplication.getContentProvider();
        if(soundsCategory){
            // put the sounds entry into the free right cell of the last row, or into a new row
            Pair<Category, Category> lastPair = this.rows.get(this.rows.size()-1);
            Category dummy = createDummyCategory();
            // Traces: (A, null) becomes (A, dummy); (D, null) with D already a dummy stays
            // unchanged; (A, B) gets a new row (dummy, null) appended unless B equals a fresh
            // dummy by Category.equals.
            if(lastPair.second==null){
                // A row with no left category also takes the dummy on its right.
                if(lastPair.first == null || !lastPair.first.isDummy()){
                    Pair<Category,Category> newPair = new Pair<Category, Category>(lastPair.first,dummy);
                    this.rows.set(this.rows.size() - 1,newPair);
                }
            }else{
                Pair<Category,Category> newPair = new Pair<Category, Category>(createDummyCategory(),null);
                if(!lastPair.second.equals(dummy)){
                    this.rows.add(newPair);
                }
            }
        }
    }

    private void bindCategoryCell(final Category category, View convertView) {
        ImageView categoryImage = (ImageView) convertView.findViewById(ViewIds.category_image);

        String iconUrl = category.getImageUrlV4();
        // For an empty URL, cancelling the pending request stops an earlier load for this recycled
        // view from arriving later, and the image is cleared.
        if (!TextUtils.isEmpty(iconUrl)) {

            Picasso.get().load(iconUrl)
                    .placeholder(R.drawable.shop_ic_openbook)
                    .into(categoryImage);
        } else {
            Picasso.get().cancelRequest(categoryImage);
            categoryImage.setImageDrawable(null);
        }

        View bottomLine = convertView.findViewById(ViewIds.bottom_line);
        // An empty colour string leaves 0 (fully transparent); a non-empty one is prefixed with
        // '#', so "ff8800" parses as #ff8800, and any parse failure falls back to white.
        int color = 0;
        try {
            String colorString = category.getHexCategoryColor();
            if (!TextUtils.isEmpty(colorString)) {
                color = Color.parseColor("#" + colorString);
            }
        } catch (Exception e) {
            color = Color.parseColor("#FFFFFF");
        }

        bottomLine.setBackgroundColor(color);

        TextView nameText = (TextView) convertView.findViewById(ViewIds.category_name);
        String name = category.getDisplayName();
        // Only the last space becomes a line break, so "Daily Life Words" is shown as "Daily Life"
        // above "Words".
        if (name.contains(" ")) {
            int lastSpacePosition = name.lastIndexOf(" ");
            name = new StringBuilder(name).replace(lastSpacePosition, lastSpacePosition + 1, "\n").toString();
        }
        nameText.setText(name);
        nameText.setTextColor(color);

        TextView coverageText = (TextView) convertView.findViewById(ViewIds.category_coverage);
        String coverageString;
        // The score is cast to int and used both as the background drawable's level and as the
        // percentage text; the dummy skips the lookup and shows 0.
        if(!category.isDummy()){
            int coverage = (int)TrainerApplication.getUnitDataSource().getScoreById(category.getId());
            coverageText.getBackground().setLevel(coverage);
            coverageString = coverage + "%";
        }else{
            coverageText.getBackground().setLevel(0);
            coverageString = "0%";
        }
        coverageText.setText(coverageString);
    }

    private void bindRow(View convertView, int position) {
        Pair<Category, Category> row = (Pair<Category, Category>) getItem(position);
        Category left = row.first;
        Category right = row.second;

        View leftView = convertView.findViewById(ViewIds.left_category);
        View rightView = convertView.findViewById(ViewIds.right_category);

        // INVISIBLE rather than GONE keeps the empty cell's space, so the other cell stays in its
        // column.
        if (left != null) {
            bindCategoryCell(left, leftView);
            bindClick(left,leftView);
            leftView.setVisibility(ViewGroup.VISIBLE);
        } else {
            leftView.setVisibility(ViewGroup.INVISIBLE);
        }

        if (right != null) {
            rightView.setVisibility(ViewGroup.VISIBLE);
            bindCategoryCell(right, rightView);
            bindClick(right,rightView);
        } else {
            rightView.setVisibility(ViewGroup.INVISIBLE);
        }
    }

    @Override
    protected boolean isSoundsCategory(Category category) {
        // Reads the first unit only, so a category without units throws here; dummies never reach
        // this because bindClick routes them elsewhere.
        return category.getUnits().get(0).isPronunciation();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int i) {
        return rows.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id comes from the Pair's hashCode and therefore from both categories' hash codes, so
        // it is not guaranteed to be unique or stable.
        return getItem(i).hashCode();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.dashboard_double_category_row_layout, null);
        }
        bindRow(convertView, i);
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows as a whole are not selectable; only the cell views set up by bindClick react to
        // touches.
        return false;
    }
}
