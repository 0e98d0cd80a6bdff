/*
 * Pager adapter that shows one page per unit, pairing units[i] with categories[i] to build that
 * page. Each page inflates pager_image_item, loads the unit's thumbnail with Picasso and opens the
 * unit when tapped. Sounds categories start the "SoundsV3" flow, and all other units start the
 * next stage from FlowManager; both pass the unit and category ids and use request code 1. The
 * inflated view itself is the page key, and it is added in instantiateItem and removed in
 * destroyItem.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import app.flow.FlowManager;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UnitPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Aligned with categories by index; the page count comes from this list only.
     */
    private List<UnitMetadata> units;
    private List<Category> categories;

    public UnitPagerAdapter(Activity activity, List<Category> categories, List<UnitMetadata> units) {
        this.activity = activity;
        this.categories = categories;
        this.units = units;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return units.size();
    }

    private void openUnit(Category category, UnitMetadata unit) {
        // The flow is chosen from the category, not from the unit.
        boolean soundsUnit = category.isPronunciation();

        if(soundsUnit){
            // The ids are set as long extras on the launcher before it starts, so the first screen
            // of the flow receives them.
            FlowManager.FlowLauncher flowLauncher = FlowManager.getInstance().initiateFlow("SoundsV3");
            flowLauncher.putLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", unit.unitId);
            flowLauncher.putLongExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", category.getId());
            flowLauncher.startForResult(activity, 1);

        }else{
            FlowManager.StageInfo nextStage = FlowManager.getInstance().createStageInfo();
            nextStage.putLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", unit.unitId);
            nextStage.putLongExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", category.getId());
            nextStage.startForResult(activity, 1);

        }
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // when the lists differ in length, clamp an out-of-range position to the shorter one
        if(units.size()!=categories.size() &&
                (position>=units.size() || position>=categories.size())){
            // With 5 units and 3 categories, positions 3 and 4 become 2, so those pages repeat
            // unit 2 and category 2.
            if(units.size()<categories.size())
                position = units.size()-1;
            else if(categories.size()<units.size())
                position = categories.size()-1;
        }

        final UnitMetadata unit = units.get(position);
        final Category category = categories.get(position);
        // Inflated with attachToRoot false and added explicitly below, so the same view can be
        // returned as the page key.
        View imageLayout = inflater.inflate(R.layout.pager_image_item, container, false);
        ImageView imageView = (ImageView) imageLayout.findViewById(ViewIds.imageView);

        Picasso.get()
                .load(unit.thumbnailUrl)
                .placeholder(R.drawable.dashboard_unit_pic_placeholder)
                .into(imageView);

        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUnit(category, unit);
            }
        });
        container.addView(imageLayout);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, so an identity check is enough; the cast requires the
        // layout's root to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    /**
     * Only swaps the list reference; the pager sees a new count only after notifyDataSetChanged is
     * called on the adapter.
     */
    public void setUnits(List<UnitMetadata> units) {
        this.units = units;
    }
}
