/*
 * Backs Volley's ImageLoader with an LruCache keyed by URL. Once the total size in kilobytes
 * passes the limit, the least recently used bitmaps are evicted.
 */
package br.com.quanedor.utils.bitmaps;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's image cache kept in memory, its size counted in kilobytes.
 */
public class BitmapMemoryCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapMemoryCache(int maxSizeInKilobytes) {
        super(maxSizeInKilobytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Sizes are counted in kilobytes to match the constructor's limit. A 100x100 ARGB_8888
        // bitmap is 40000 bytes, counted as 39 through integer division.
        return value.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
