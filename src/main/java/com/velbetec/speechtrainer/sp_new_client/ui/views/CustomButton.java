package com.velbetec.speechtrainer.sp_new_client.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The button that layouts use for the quiz answers.
 */
public class CustomButton extends AppCompatButton {

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
