/*
 * Plugs BitmapUtils' round crop into Glide's transformation pipeline.
 */
package br.com.quanedor.utils.bitmaps;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Crops an image loaded by Glide to a circle.
 */
public class GlideCircleTransform extends BitmapTransformation {

    public GlideCircleTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The pool and the requested output size are ignored. The output's side is the source's
        // shorter side, and a new bitmap is made each time.
        return BitmapUtils.getRoundedShape(toTransform);
    }

    @Override
    public String getId() {
        // The class name serves as the id, so every instance of this transform shares the same
        // Glide cache key.
        return getClass().getName();
    }
}
