/*
 * Static helpers over Android bitmaps. The round crop serves GlideCircleTransform. Decoding goes
 * through ScalingUtilities, which calls back into calculateInSampleSize, so the fitting rules are
 * split between the two classes. scaleDownImageSize chains them: it decodes near the target size,
 * scales down if the image is still too big, then lowers the JPEG quality until the bytes fit.
 */
package br.com.quanedor.utils.bitmaps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Bitmap helpers: round crops, drawables as bitmaps, sampled decoding and JPEG compression to a size limit.
 */
public class BitmapUtils {

    /**
     * The largest centred circle of the image, transparent outside.
     */
    public static Bitmap getRoundedShape(Bitmap source) {
        // The circle's diameter is the shorter side, so a 300x200 image gives 200.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The opaque disc is drawn first, so the SRC_IN mode set next keeps image pixels only
        // where the disc is.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The offsets centre the source: for 300x200, x = (200 - 300) / 2 = -50, which cuts 50 px
        // from each side.
        canvas.drawBitmap(source, (size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f, paint);
        return output;
    }

    public static Bitmap DrawableToBitmap(Resources resources, int drawableId) {
        Drawable drawable = resources.getDrawable(drawableId);
        // A BitmapDrawable's own bitmap is returned as it is, not copied.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, and the minimum of 1 keeps createBitmap from
        // failing.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The largest power of two that keeps both sides at least as large as asked.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // A zero or negative target turns sampling off.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // Doubles while the halved size still meets both targets. A 4000x3000 image asked for at
        // 1000x1000 passes at 2 (2000x1500) but fails at 4 (1000x750 is too short), so the result
        // is 2.
        while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromFile(File file, int reqWidth, int reqHeight) {
        return ScalingUtilities.decodeFile(file.getPath(), reqWidth, reqHeight, ScalingUtilities.ScalingLogic.FIT);
    }

    /**
     * The image at the path, fitted inside maxWidth x maxHeight, as JPEG bytes: the quality drops from the
     * given one by steps of 10 until the bytes fit in maxBytes (or the quality reaches 10).
     */
    public static byte[] scaleDownImageSize(int maxWidth, int maxHeight, int quality, long maxBytes, String path, Context context) {
        // Sampled decoding only shrinks by powers of two and keeps at least the asked size, so the
        // result may still be larger than the box.
        Bitmap bitmap = ScalingUtilities.decodeFile(path, maxWidth, maxHeight, ScalingUtilities.ScalingLogic.FIT);
        // Exact scaling then fits the image inside the box, keeping its proportions.
        if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
            bitmap = ScalingUtilities.createScaledBitmap(bitmap, maxWidth, maxHeight, ScalingUtilities.ScalingLogic.FIT);
        }
        ByteArrayOutputStream out;
        do {
            out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // Quality drops after each try. Starting at 80, the tries are 80, 70, down to 10, and
            // the last output is returned even if it is still over maxBytes.
            quality -= 10;
        } while (out.size() > maxBytes && quality > 0);
        return out.toByteArray();
    }
}
