package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An Image View that is crop on the bottom: the image is scaled up to fill the view,
 * centred horizontally and aligned to the top.
 */
public class BottomCroppedImageView extends AppCompatImageView {

    public BottomCroppedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleType();
    }

    public BottomCroppedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScaleType();
    }

    private void initScaleType() {
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public boolean getAdjustViewBounds() {
        return false;
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // The matrix is set before super.setFrame so the image is positioned for the new frame at
        // once. Without a drawable there is nothing to position, so only the frame is set.
        if (getDrawable() == null) {
            return super.setFrame(l, t, r, b);
        }
        float viewWidth = r - l;
        float viewHeight = b - t;
        float drawableWidth = getDrawable().getIntrinsicWidth();
        float drawableHeight = getDrawable().getIntrinsicHeight();

        float ray = 1;
        // The image is enlarged only when the view is bigger in at least one dimension. Taking the
        // larger ratio makes the image cover both dimensions. Example: view 1080x1920 and drawable
        // 540x800 give ratios 2 and 2.4, so the scale is 2.4.
        if (viewWidth > drawableWidth || viewHeight > drawableHeight) {
            ray = Math.max(viewWidth / drawableWidth, viewHeight / drawableHeight);
        }
        float scaledImageWidth = drawableWidth * ray;

        Matrix m = getImageMatrix();
        m.setScale(ray, ray, 0, 0); // last 2 parameters are the pivot point of the scale
        // With a pivot at 0,0 and no vertical shift, the top stays aligned and any extra height is
        // cut off at the bottom. Continuing the example, the scaled width is 1296, so the shift is
        // (1080-1296)/2 = -108.
        m.postTranslate((viewWidth - scaledImageWidth)/2,0);
        setImageMatrix(m);

        return super.setFrame(l, t, r, b);
    }

}
