/*
 * Applies a font named by the customFont XML attribute to a PagerTabStrip's title labels. The
 * constructor reads the name once into fontName, and every layout pass then looks the typeface up
 * through FontCache and sets it on each direct child that is a TextView. The strip is left
 * unchanged when the name is empty or no typeface loads.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.views;

import com.velbetec.speechtrainer.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.PagerTabStrip;

import com.velbetec.speechtrainer.sp_new_client.ui.fonts.FontCache;

public class CustomPagerTabStrip extends PagerTabStrip {
	private static final int[] customFontAttrs = { R.attr.customFont };

	private String fontName;
	private Context context;

	public CustomPagerTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		setProperties(attrs);
	}

	private void setProperties(AttributeSet attrs) {
		TypedArray attrsAry = context
				.obtainStyledAttributes(attrs, customFontAttrs);
		// Null when the attribute is absent, in which case onLayout's isEmpty check skips all font
		// work.
		fontName = attrsAry.getString(R.styleable.CustomText_customFont);
		attrsAry.recycle();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The font is set after the superclass has positioned its children, so every TextView
		// label present at this point gets it.
		super.onLayout(changed, l, t, r, b);

		if (!TextUtils.isEmpty(fontName)) {
			Typeface customeFont = FontCache.getInstance().loadTypeface(
					context, fontName);
			if (customeFont != null) {
				// look for child tabViews
				for (int i = 0; i < getChildCount(); i++) {
					final View v = getChildAt(i);
					if (v instanceof TextView) {
						final TextView tv = (TextView) v;
						tv.setTypeface(customeFont);
					}
				}
			}
		}
	}

}
