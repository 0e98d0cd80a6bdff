/*
 * Reads the customFont attribute from the view's XML, loads that font through the shared FontCache
 * and applies it. A missing attribute, or a font that fails to load, leaves the default typeface
 * in place.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.velbetec.speechtrainer.R;
import com.velbetec.speechtrainer.sp_new_client.ui.fonts.FontCache;

/**
 * An edit text that takes its font from the customFont attribute, as CustomTextView does.
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attrsAry = context.obtainStyledAttributes(attrs, R.styleable.CustomText);
        String fontName = attrsAry.getString(R.styleable.CustomText_customFont);
        if (fontName != null) {
            Typeface font = FontCache.getInstance().loadTypeface(context, fontName);
            if (font != null) {
                setTypeface(font);
            }
        }
        // The styled attributes are recycled on every path, including when no font name was given.
        attrsAry.recycle();
    }
}
