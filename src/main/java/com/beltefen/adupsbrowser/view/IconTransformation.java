/*
 * Glide transformation that center-crops an icon into a square whose side is the smaller of the
 * target width and height. It then paints that square through a clamped BitmapShader as an
 * anti-aliased circle on a second square bitmap. Both bitmaps come from Glide's pool when it has a
 * match. The intermediate square goes back to the pool, or is recycled if the pool refuses it,
 * unless it is the source bitmap itself.
 */
package com.beltefen.adupsbrowser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Glide transformation for page icons: center-crops the icon to the target size and clips it to a
 * circle.
 */
public class IconTransformation extends BitmapTransformation {

    public IconTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // For a 96 × 64 target the side is 64, so the circle drawn below has radius 32, centred at
        // (32, 32).
        int size = Math.min(outWidth, outHeight);
        Bitmap recycled = pool.get(size, size, Bitmap.Config.ARGB_8888);
        Bitmap square = TransformationUtils.centerCrop(recycled, toTransform, size, size);
        // centerCrop returns the icon itself when it already has the size, leaving recycled unused.
        if (recycled != null && recycled != square && !pool.put(recycled)) {
            recycled.recycle();
        }

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        if (square != toTransform && !pool.put(square)) {
            square.recycle();
        }
        return result;
    }

    @Override
    public String getId() {
        return "com.beltefen.adupsbrowser.view.IconTransformation";
    }
}
