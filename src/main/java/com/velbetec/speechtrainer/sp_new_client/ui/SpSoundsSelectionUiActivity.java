/*
 * Lists the categories of the unit named "Pronounciation", one row each, through
 * CategoryListAdapter. The base class supplies layout, log tag and request code through its hooks
 * and builds the screen in its own onCreate.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.os.Bundle;
import android.widget.ListView;

import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.CategoryListAdapter;
import com.velbetec.speechtrainer.unit.builders.Category;

import java.util.List;

public class SpSoundsSelectionUiActivity extends SpUiActivityBase {

    /**
     * Taken once at class load from the counter shared by all screens, so it differs from any
     * other screen's code taken the same way.
     */
    public static final int requestCode = nextRequestCode();
    private ListView categoryListView;

    @Override
    protected int getLayoutId() {
        return R.layout.sounds_selection_layout;
    }

    @Override
    protected String getLogTag() {
        return "SpModelSpeakerVideoUiActivity";
    }

    @Override
    protected int getRequestCode() {
        return requestCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Category> categories = UnitProvider.getInstance().getCategoriesByUnitName("Pronounciation");
        // Only valid after super.onCreate, which sets the content view from getLayoutId; before
        // that, the list view lookup finds nothing.
        categoryListView = (ListView) findViewById(ViewIds.sounds_category_list);
        categoryListView.setAdapter(new CategoryListAdapter(this, categories, false));

    }
}
