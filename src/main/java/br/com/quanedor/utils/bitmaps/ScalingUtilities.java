/*
 * Fits images in two steps: a cheap sampled decode, then an exact proportional scale. FIT is the
 * only value of ScalingLogic.
 */
package br.com.quanedor.utils.bitmaps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes and scales images to fit inside a given size, keeping their proportions.
 */
public class ScalingUtilities {

    public enum ScalingLogic {
        FIT
    }

    /**
     * Decodes the file at a sample size that keeps it at least as large as the given size.
     */
    public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // The sample size comes from those dimensions: 4000x3000 asked for at 1000x1000 gives 2.
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, dstWidth, dstHeight);
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        // The smaller ratio keeps both sides inside the box: 2000x1500 into 1000x1000 gives
        // min(0.5, 0.667) = 0.5, so the result is 1000x750.
        float ratio = Math.min((float) dstWidth / unscaledBitmap.getWidth(), (float) dstHeight / unscaledBitmap.getHeight());
        // At least 1 px, so a very thin image never rounds to a zero side.
        int width = Math.max(1, Math.round(unscaledBitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(unscaledBitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(unscaledBitmap, width, height, true);
    }
}
