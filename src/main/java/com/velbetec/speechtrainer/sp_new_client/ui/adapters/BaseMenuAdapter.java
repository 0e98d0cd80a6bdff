/*
 * Backs a ListView of menu rows from a list of MenuItem entries that subclasses add through
 * addItem. getView inflates the row layout the subclass chose in itemLayoutId, then fills the icon
 * and label from the item at that position. The adapter reports one view type, ids equal to
 * positions, and every row enabled. Observers are not kept, so rows added after the list is
 * attached are not announced to it.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velbetec.speechtrainer.ViewIds;

import java.util.ArrayList;
import java.util.List;

abstract public class BaseMenuAdapter implements ListAdapter {

    /**
     * Layout inflated for each new row; subclasses set it before the first getView call, because
     * this value is passed straight to inflate.
     */
    protected int itemLayoutId;

    protected Activity activity;
    /**
     * Rows in display order; the index in this list is both the row position and the item id.
     */
    private List<MenuItem> items = new ArrayList<MenuItem>();

    public BaseMenuAdapter(Activity activity) {
        this.activity = activity;
    }

    protected void addItem(MenuItem item) {
        items.add(item);
    }

    /**
     * Plain data for one row. textResId and textSizeResId use 0 as not set, and a non-zero
     * textResId wins over text. getView never reads intent or clickListener; they travel with the
     * object getItem returns.
     */
    public static class MenuItem {
        public Integer iconResId;
        public int textResId;
        public String text;
        public int textSizeResId;
        public Intent intent;
        public View.OnClickListener clickListener;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // all Items are clickable
        return true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, and it stays stable because items are only ever
        // appended.
        return arg0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Recycled rows are reused as they are; only a null convertView triggers inflation, with
        // no parent, so no layout params are taken from the list.
        if (null == row) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            row = inflater.inflate(itemLayoutId,
                    null);
        }

        MenuItem item = (MenuItem) getItem(position);

        ImageView img = (ImageView) row.findViewById(ViewIds.side_menu_bg_image);
        img.setImageResource(item.iconResId != null ? item.iconResId : activity.getResources().getColor(android.R.color.transparent));

        // The label is set only when a text resource or a non-empty string exists, and the
        // resource takes priority.
        if (item.textResId > 0 || !TextUtils.isEmpty(item.text)) {
            TextView text = (TextView) row.findViewById(ViewIds.side_menu_item_text);
            if (item.textResId > 0)
                text.setText(item.textResId);
            else
                text.setText(item.text);

            // getDimension returns pixels, so the size is applied in COMPLEX_UNIT_PX to avoid
            // scaling it a second time.
            if (item.textSizeResId > 0)
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(item.textSizeResId));
        }
        return row;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

}
