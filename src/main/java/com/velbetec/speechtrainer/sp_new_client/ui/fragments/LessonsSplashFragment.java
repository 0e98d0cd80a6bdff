/*
 * Builds the lessons splash page: it inflates the layout and sets a caption in which one word is
 * drawn bold with an asset font.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.fragments;

import com.velbetec.speechtrainer.R;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTypefaceSpan;

public class LessonsSplashFragment extends Fragment {

    private CustomTextView textView;

    public static LessonsSplashFragment newInstance(){

        LessonsSplashFragment ret=new LessonsSplashFragment();

        return ret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root=inflater.inflate(R.layout.splash_second_screen,container,false);

        textView=(CustomTextView)root.findViewById(ViewIds.text);

        String message="100'S OF VIDEO LESSONS";
        SpannableString boldString=new SpannableString(message);

        // The typeface is read from assets each time the view is created, not through FontCache.
        Typeface boldTypeface=Typeface.createFromAsset(root.getContext().getAssets(), "fonts/opensansbold.ttf");


        // Indices 9 to 14 (end exclusive) cover "VIDEO" in the message, so both spans must move if
        // the text changes.
        boldString.setSpan(new StyleSpan(Typeface.BOLD),9,14,0);
        // SPAN_EXCLUSIVE_INCLUSIVE makes the font span grow over text inserted at its end.
        boldString.setSpan(new CustomTypefaceSpan("",boldTypeface),9,14,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        textView.setText(boldString);

        return root;
    }
}
