/*
 * Builds the quiz splash page by inflating its layout and setting a fixed two-line caption.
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

public class QuizSplashFragment extends Fragment {

    private CustomTextView textView;

    public static QuizSplashFragment newInstance(){

        QuizSplashFragment ret=new QuizSplashFragment();

        return ret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.splash_third_screen,container,false);

        textView=(CustomTextView)root.findViewById(ViewIds.text);

        String textHtml= "TAKE FUN QUIZZES,<BR>TEST YOUR ENGLISH SKILLS";

        // Html.fromHtml turns the <BR> tag into a line break, so the caption shows on two lines;
        // any other tags in the string would be parsed too.
        Spanned text=Html.fromHtml(textHtml);

        textView.setText(text);

        return root;
    }
}
