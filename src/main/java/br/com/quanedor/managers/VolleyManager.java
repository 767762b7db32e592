package br.com.quanedor.managers;

import android.app.Application;
import android.text.TextUtils;

import br.com.quanedor.R;
import br.com.quanedor.utils.bitmaps.BitmapMemoryCache;
import br.com.quanedor.utils.components.CustomJsonObjectRequest;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * getInstance returns null until onCreate has run.
 */
public class VolleyManager extends Application{

    private final String REQUEST_DEFAULT_TAG = "REQUEST_DEFAULT_TAG";

    private static VolleyManager mInstance = null;

    private RequestQueue mQueue;

    //Cache de bitmaps
    private BitmapMemoryCache mBitmapMemoryCache;

    //Loader de bitmaps
    private ImageLoader mImageLoader;

    public static VolleyManager getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        mInstance = this;
        mQueue = Volley.newRequestQueue(getApplicationContext());

        //Inicia cache de bitmaps em memória
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // This cache is separate from CacheManager's, and each takes an eighth of the heap, so
        // together they can hold a quarter.
        mBitmapMemoryCache = new BitmapMemoryCache(cacheSize);

        //Cria o loader para imagens
        mImageLoader = new ImageLoader(mQueue, mBitmapMemoryCache);
    }

    public RequestQueue getRequestQueue() {
        return mQueue;
    }

    public ImageLoader getImageLoader() {
        return  mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        try {
            // set the default tag if tag is empty
            if (TextUtils.isEmpty(tag)) {
                req.setTag(REQUEST_DEFAULT_TAG);
            } else {
                req.setTag(tag);
            }

            // 45 seconds with zero retries, so a timed-out request fails after one attempt. With
            // no retries, the backoff multiplier has no effect.
            int socketTimeout = 45000;//45 seconds
            // No retries
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

            req.setRetryPolicy(policy);
            mQueue.add(req);
        } catch (Exception e) {
        }
    }

    public <T> void addToRequestQueue(Request<T> req, String tag, Request.Priority priority) {
        // Only CustomJsonObjectRequest takes the given priority; other request types keep their
        // own.
        if (req instanceof CustomJsonObjectRequest) {
            ((CustomJsonObjectRequest) req).setPriority(priority);
        }

        addToRequestQueue(req, tag);
    }

    public void cancelAll(Object tag) {
        mQueue.cancelAll(tag);
    }
}
