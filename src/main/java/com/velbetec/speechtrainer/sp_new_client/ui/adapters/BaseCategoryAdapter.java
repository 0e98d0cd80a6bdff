/*
 * Shared base for the dashboard category adapters: it holds the activity, can build a placeholder
 * "dummy" category that leads to sound selection, and attaches click handling to a category's
 * view. A click on a real category records an analytics event and starts a flow, and each subclass
 * chooses the flow through isSoundsCategory. A click on the dummy opens the sounds selection
 * screen directly.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

import app.flow.FlowManager;
import app.analytics.event.EventName;
import app.analytics.event.ParamKey;
import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.ui.SpSoundsSelectionUiActivity;
import com.velbetec.speechtrainer.unit.builders.Category;

public abstract class BaseCategoryAdapter extends BaseAdapter {

    protected final Activity activity;

    public BaseCategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The dummy has id -1, the localized sounds title as its name, a white colour and the dummy
     * flag; subclasses append it to their lists, and bindClick recognizes it by isDummy.
     */
    protected Category createDummyCategory(){
        Category category = new Category();
        category.setId(-1l);
        category.setDisplayName(activity.getString(StringResources.sounds_dummy_category_title));
        category.setHexCategoryColor("ffffff");
        category.setDummy(true);
        return  category;
    }

    /**
     * Decides which flow a click starts; it is only called for categories that are not dummies.
     */
    protected abstract boolean isSoundsCategory(final Category category);

    /**
     * The click opens SpSoundsSelectionUiActivity only if the display name still equals the dummy
     * title string; for any other name the click does nothing.
     */
    protected void bindDummyClick(final Category category,View view){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(category.getDisplayName().equals(activity.getString(StringResources.sounds_dummy_category_title))){
                    Intent intent = new Intent(activity.getApplicationContext(), SpSoundsSelectionUiActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
    }

    protected void bindClick(final Category category,View v){
        // Dummy categories must not reach the flow branch, which sends the category id to the next
        // stage and asks isSoundsCategory about units the dummy may lack.
        if(category.isDummy()){
            bindDummyClick(category,v);
        }else {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TrainerApplication.getAnalyticsTracker()
                            .trackCatalogEvent(EventName.NavigationClickCategory, ParamKey.CategoryID.toString(), category.getId());


                    // The callback runs when the flow's stage loads and puts the category id into
                    // the next stage's intent, which is how the launched screen learns which
                    // category was chosen.
                    FlowManager.StageCallback callback = new FlowManager.StageCallback() {
                        @Override
                        public void onStageLoaded(String currentStageClassName, String prevStageClassName, String nextStageClassName,
                                                  Intent currentStageIntent, Intent nextStageIntent) {
                            nextStageIntent.putExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", category.getId());
                        }
                    };

                    // Sounds categories start "SoundsV3" and all others start "SpeakV3", both with
                    // request code 0 and the same callback.
                    if(isSoundsCategory(category))
                        FlowManager.getInstance().initiateFlow("SoundsV3")
                                .startWithCallback(activity, 0, callback);
                    else
                        FlowManager.getInstance().initiateFlow("SpeakV3")
                                .startWithCallback(activity, 0, callback);

                }
            });
        }
    }
}
