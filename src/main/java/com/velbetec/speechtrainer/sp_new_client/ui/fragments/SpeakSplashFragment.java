/*
 * Builds the speaking splash page by inflating its layout and setting a fixed caption.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.fragments;

import com.velbetec.speechtrainer.R;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;

public class SpeakSplashFragment extends Fragment {

    private CustomTextView textView;

    public static SpeakSplashFragment newInstance(){

        SpeakSplashFragment ret=new SpeakSplashFragment();

        return ret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.splash_fourth_screen, container, false);

        textView=(CustomTextView)root.findViewById(ViewIds.text);

        String textHtml= "SPEAK ENGLISH 24/7";

        // The caption has no tags and comes through fromHtml unchanged. Characters such as < or &
        // added later would be read as HTML.
        Spanned text=Html.fromHtml(textHtml);

        textView.setText(text);

        return root;
    }
}
