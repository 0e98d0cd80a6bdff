/*
 * A text view whose typeface comes from the customFont XML attribute or from setCustomFont, loaded
 * through FontCache.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.velbetec.speechtrainer.R;
import com.velbetec.speechtrainer.sp_new_client.ui.fonts.FontCache;

public class CustomTextView extends AppCompatTextView {
	private static final int[] customFontAttrs = { R.attr.customFont };

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		loadAttributes(context, attrs);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		loadAttributes(context, attrs);
	}

	/**
	 * Both constructors read the font name here; a missing attribute leaves the default typeface
	 * in place.
	 */
	private void loadAttributes(Context context, AttributeSet attrs) {
		TypedArray attrsAry = context
				.obtainStyledAttributes(attrs, customFontAttrs);
		String fontName = attrsAry
				.getString(R.styleable.CustomText_customFont);
		if (fontName != null) {
			setCustomFont(context, fontName);
		}
		attrsAry.recycle();
	}

	/**
	 * Can be called after creation to switch fonts. An empty name, or a null typeface from
	 * FontCache, keeps the current typeface rather than clearing it.
	 */
	public void setCustomFont(Context context, String fontName) {
		if (!TextUtils.isEmpty(fontName)) {
			Typeface customeFont = FontCache.getInstance().loadTypeface(
					context, fontName);
			if (customeFont != null) {
				setTypeface(customeFont);
			}
		}
	}
}
