/*
 * Builds the first splash page, which either runs a frame animation or hides its progress widgets,
 * depending on a flag passed in the arguments.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.fragments;

import com.velbetec.speechtrainer.R;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;

public class SplashAnimationFragment extends Fragment {

    /**
     * Create the fragment through this factory so the arguments bundle exists; the showHeader
     * value is stored under the SHOW_ANIMATION key.
     */
    public static SplashAnimationFragment newInstance(boolean showHeader){

        SplashAnimationFragment ret = new SplashAnimationFragment();

        Bundle args=new Bundle();
        args.putBoolean("SHOW_ANIMATION",showHeader);
        ret.setArguments(args);

        return ret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.splash_first_screen,container,false);

        boolean showAnimation=getArguments().getBoolean("SHOW_ANIMATION");

        // The image's background must be an AnimationDrawable, or the cast throws
        // ClassCastException.
        if(showAnimation){
            ImageView progressImg = (ImageView) root.findViewById(ViewIds.splash_progress);
            ((AnimationDrawable)progressImg.getBackground()).start();
        }else{

            // Without the animation, both the progress text and the image are removed from the
            // layout with GONE.
            TextView progressTxt = (CustomTextView) root.findViewById(ViewIds.progress_text);
            ImageView progressImg = (ImageView) root.findViewById(ViewIds.splash_progress);

            progressTxt.setVisibility(View.GONE);
            progressImg.setVisibility(View.GONE);

        }

        return root;

    }

}
