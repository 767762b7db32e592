/*
 * Adapts the file-based EMDiskBasedCache to Volley's ImageLoader.ImageCache: bitmaps are written
 * as PNG bytes and decoded back from the cached file on read.
 */
package br.com.quanedor.utils.bitmaps;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class BitmapDiskCache extends EMDiskBasedCache implements ImageLoader.ImageCache {

    public BitmapDiskCache(File rootDirectory, int maxCacheSizeInBytes) {
        super(rootDirectory, maxCacheSizeInBytes);
    }

    public BitmapDiskCache(File rootDirectory) {
        super(rootDirectory);
    }
	
	@Override
	public Bitmap getBitmap(String key) {
        File file = get(key);

        // A miss returns null; a hit is decoded by BitmapUtils with 600 and 150 as arguments.
        return file == null ? null : BitmapUtils.decodeSampledBitmapFromFile(file, 600, 150);
	}

	@Override
	public void putBitmap(String key, Bitmap value) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		
		// PNG is lossless, so the quality value 50 has no effect on the bytes.
		value.compress(Bitmap.CompressFormat.PNG, 50, baos);
		
		byte[] data = baos.toByteArray();
		
		put(key, data);
	}
}
