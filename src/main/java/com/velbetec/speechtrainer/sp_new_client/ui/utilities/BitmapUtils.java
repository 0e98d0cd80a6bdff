package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Bitmap helpers for the download reveal of a unit picture: a grey copy is shown while the unit
 * downloads, and its colours come back from the top down as the download progresses.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * A new mutable grey copy of the source; the source is left as it is.
     */
    public static Bitmap toGrayscale(Bitmap source) {
        Bitmap grey = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(grey).drawBitmap(source, 0, 0, paint);
        return grey;
    }

    /**
     * Draws the top percent (0..100) of the colour bitmap over the target, which must be mutable
     * and of the same size; 100 restores the whole picture.
     */
    public static void revealProgress(Bitmap colour, Bitmap target, int percent) {
        int clamped = Math.max(0, Math.min(100, percent));
        int height = colour.getHeight() * clamped / 100;
        if (height == 0) {
            return;
        }
        Rect area = new Rect(0, 0, colour.getWidth(), height);
        new Canvas(target).drawBitmap(colour, area, area, null);
    }
}
