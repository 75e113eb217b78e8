package com.peltabex.office_attendance.java_classes;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Cuts a photo to a circle for the round profile pictures: the largest centred square of the
 * photo, masked to a circle, with transparent corners.
 */
public class ImageProcessor implements Transformation {

    /** Returns a new round bitmap; the source is left as it is. */
    public Bitmap process(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap square = Bitmap.createBitmap(source, x, y, size, size);

        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        if (square != source) {
            square.recycle();
        }
        return result;
    }

    /** For Picasso: as process(), and the source is recycled as Picasso expects. */
    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = process(source);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "circle";
    }
}
