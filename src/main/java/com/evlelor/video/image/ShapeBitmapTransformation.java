/*
 * Turns a Glide-loaded bitmap into a rounded-rectangle or circular image. The source is first
 * scaled to the requested output size. It is then painted through a clamped BitmapShader onto a
 * pooled ARGB_8888 bitmap, so only the drawn shape gets pixels. The shape and radius given at
 * construction choose the drawing path and also form the cache id.
 */
package com.evlelor.video.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class ShapeBitmapTransformation extends BitmapTransformation {

    private byte shape;
    private int radius;

    public ShapeBitmapTransformation(Context context, byte shape, int radius) {
        super(context);
        this.shape = shape;
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        } else {
            // Scaling to exactly outWidth by outHeight lets the shader map source pixels one to
            // one onto the output, so the drawn shape covers the whole image rather than a corner
            // of it.
            if (toTransform.getWidth() != outWidth || toTransform.getHeight() != outHeight) {
                toTransform = Bitmap.createScaledBitmap(toTransform, outWidth, outHeight, true);
            }

            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            // A bitmap from the pool is reused when one is available. A new one is allocated only
            // when the pool returns null.
            Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            //如果是圆角
            if (shape == 1) {
                // Only a shape value of exactly 1 takes this branch, and radius is used as both
                // the x and y corner radius in pixels. Every other byte value draws a circle and
                // ignores the stored radius.
                canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
            }
            //如果是圆形
            else {
                // The circle is centred in the bitmap. For 200x100, r is 50, so it covers the middle
                // 100x100 square.
                float radius = Math.min(width, height) / 2f;
                canvas.drawCircle(width / 2f, height / 2f, radius, paint);
            }

            return bitmap;
        }
    }

    @Override
    public String getId() {
        // Shape and radius are part of the cache id, so instances with different settings are
        // cached apart.
        return getClass().getName() + shape + "-" + radius;
    }
}
