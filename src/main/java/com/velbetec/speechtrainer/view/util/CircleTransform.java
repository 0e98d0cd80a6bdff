/*
 * Picasso transformation that cuts the largest centred square out of the source bitmap, then
 * paints it through a clamped shader as an anti-aliased circle on a new bitmap of the same size,
 * recycling the source and the square.
 */
package com.velbetec.speechtrainer.view.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircleTransform implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());

        // A 200x100 source gives size 100, x = 50, y = 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        // The crop may come back as the source itself, so the source is only recycled when a new
        // bitmap was made.
        if (squaredBitmap != source) {
            source.recycle();
        }

        Bitmap bitJpeg = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

        Canvas canvas = new Canvas(bitJpeg);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        squaredBitmap.recycle();
        return bitJpeg;
    }

    @Override
    public String key() {
        // Picasso uses this key to tell cached results of this transform apart.
        return "circle";
    }

}
