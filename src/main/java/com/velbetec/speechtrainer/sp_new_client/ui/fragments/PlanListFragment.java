/*
 * Shows the purchase plans offered for one category. The category travels in the fragment
 * arguments. populate reads the category's banner offering state for its plan ids and title, and a
 * PlanListAdapter renders those plans from the app's plan map. The close button tracks an
 * analytics event and calls the UpdateListener, taken from the constructor or, failing that, from
 * the hosting activity. bindViews must run before populate, which writes into the views it finds.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.fragments;

import com.velbetec.speechtrainer.R;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.callbacks.UpdateListener;
import com.velbetec.speechtrainer.sp_base.entities.BannerListMetadata;
import com.velbetec.speechtrainer.sp_base.entities.OfferingState;
import com.velbetec.speechtrainer.sp_base.entities.Plan;
import com.velbetec.speechtrainer.sp_base.entities.ShopEntities.BannerStateType;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.PlanListAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.unit.builders.Category;
import app.analytics.event.EventName;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.HashMap;
import java.util.List;

public class PlanListFragment extends Fragment {

    private static final Long CLICK_SOURCE_ID = 1L;
    private Button closeButton;
    private CustomTextView titleView;
    private ImageView categoryImage;
    private ListView plansList;
    private HashMap<Long, Plan> plansById;
    private PlanListAdapter plansAdapter;
    private Category category;

    private CustomTextView headerView;
    private BannerListMetadata bannerMetadata;

    /**
     * Not stored in the arguments, so after the system recreates the fragment through the empty
     * constructor this stays null until onCreateView falls back to the activity.
     */
    private UpdateListener listener;

    /**
     * The framework uses this no-argument constructor when it recreates the fragment, and it
     * restores the arguments along with it.
     */
    public PlanListFragment() {
    }

    public PlanListFragment(Category category, UpdateListener listener) {
        final Bundle args = new Bundle();
        args.putSerializable("activity_category", category);
        this.listener = listener;
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.banner_list_fragment, container, false);
        // The category is read back from the arguments on every view creation.
        category = (Category) getArguments().getSerializable("activity_category");
        if (listener == null && getActivity() instanceof UpdateListener) {
            listener = (UpdateListener) getActivity();
        }


        bindViews(root);

        populate(category);

        return root;
    }

    private void bindViews(View root) {

        closeButton = (Button) root.findViewById(ViewIds.offering_close_btn);
        titleView = (CustomTextView) root.findViewById(ViewIds.offering_category_name);
        categoryImage = (ImageView) root.findViewById(ViewIds.offering_category_image);
        plansList = (ListView) root.findViewById(ViewIds.plans_list);
        headerView = (CustomTextView) root.findViewById(ViewIds.banner_header_text);

    }

    private void populate(Category category) {

        bannerMetadata = TrainerApplication.getBannerMetadata();


        // The category must have a banner with an OFFERING_STATE state, and the cast assumes that
        // state is an OfferingState.
        OfferingState offeringState = (OfferingState) bannerMetadata.getBannerForCategoryId(this.category.getId())
                .getState(BannerStateType.OFFERING_STATE);


        // Plan ids come in the order the offering lists them; the adapter looks each one up in
        // plansById.
        List<Long> offeringPlansIds = offeringState.getRelatedPlanIds();

        plansById = TrainerApplication.getPurchasePlan().getPlansMap();
        plansAdapter = new PlanListAdapter(offeringPlansIds, plansById, getActivity(), this.category,null );
        plansList.setAdapter(plansAdapter);

        titleView.setText(this.category.getDisplayName());


        // The image URL is loaded by Picasso straight into the category image, with no
        // placeholder.
        String imageUrl = this.category.getImageURL();

        Picasso picasso = Picasso.get();
        RequestCreator requestCreator = picasso.load(imageUrl);
        requestCreator.into(categoryImage);

        headerView.setText(offeringState.getTitle());

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                TrainerApplication.getAnalyticsTracker().trackPurchaseEvent(EventName.ProductListClosed,PlanListFragment.this.category.getDisplayName(), CLICK_SOURCE_ID);
                // Needs a listener, either passed in or supplied by an activity that implements
                // UpdateListener.
                listener.onUpdate();
            }
        });
    }
}
