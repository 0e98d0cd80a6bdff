/*
 * Shows a list of shop banners, each with a title, a background image and an icon. The constructor
 * copies each banner's ShopState (the SHOP_STATE entry) into a second list, and getCount, getItem
 * and getView read that list. getItemId reads the original banner list instead, so the two lists
 * must stay aligned by position. getView reuses a recycled row when one is given and inflates
 * banner_item_layout otherwise, then bindView fills the row, with Picasso loading both images
 * asynchronously.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.sp_base.entities.Banner;
import com.velbetec.speechtrainer.sp_base.entities.Plan;
import com.velbetec.speechtrainer.sp_base.entities.ShopEntities;
import com.velbetec.speechtrainer.sp_base.entities.ShopState;
import com.velbetec.speechtrainer.sp_new_client.ui.SpShopMaterialUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BannerAdapter extends BaseAdapter {


    /**
     * Same order and length as items: banners[i] is the source of items[i].
     */
    private List<Banner> banners;
    private LayoutInflater inflater ;
    private List<ShopState> items;
    private SpShopMaterialUiActivity activity ;
    private ImageView backgroundView;
    private ImageView iconView;
    private CustomTextView titleView;

    public BannerAdapter(List<Banner> banners, Map<Long, Plan> plans, Activity act) {
        super();
        // The cast requires the caller to pass a SpShopMaterialUiActivity; any other Activity
        // throws ClassCastException here.
        activity = (SpShopMaterialUiActivity)act;
        inflater = (LayoutInflater) act.getSystemService(act.LAYOUT_INFLATER_SERVICE);

        this.banners = banners;
        items = new ArrayList<ShopState>();
        for(Banner banner: banners){
            // The cast assumes getState returns a ShopState for this type key; one entry is added
            // per banner, so positions match the banners list.
            items.add((ShopState)banner.getState(ShopEntities.BannerStateType.SHOP_STATE));
        }
    }

    /**
     * Looks up the three views again on every call and stores them in fields, so the fields always
     * refer to the most recently bound row.
     */
    private void bindView(View convertView,ShopState banner){
        backgroundView = (ImageView)convertView.findViewById(ViewIds.banner_background);
        iconView = (ImageView)convertView.findViewById(ViewIds.banner_image);
        titleView = (CustomTextView)convertView.findViewById(ViewIds.banner_name);

        String title = banner.getTitle();
        String backgroundUrl = banner.getBackgroundImageUrl();
        String iconUrl = banner.getIconImageUrl();

        titleView.setText(title);

        // The background shows the New_Blue colour and the icon shows a drawable placeholder until
        // each download finishes.
        Picasso.get().load(backgroundUrl)
                .placeholder(R.color.New_Blue)
                .into(backgroundView);
        Picasso.get().load(iconUrl)
                .placeholder(activity.getResources().getDrawable(R.drawable.dashboard_place_holder_icon))
                .into(iconView);



    }
    @Override
    public ShopState getItem(int position){
        return items.get(position);
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the banner's related category id, not the position, so two banners for the
        // same category report the same id.
        return banners.get(position).getRelatedCategoryId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row keeps its structure and is only rebound; inflating happens only when the
        // list has no view to reuse.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.banner_item_layout, null);
        }

        bindView(convertView,items.get(position));

        return convertView;
    }
}
