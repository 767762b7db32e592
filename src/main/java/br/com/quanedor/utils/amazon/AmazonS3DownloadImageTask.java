/*
 * Downloads an image from an Amazon S3 object URL on a background thread and hands the bitmap to a
 * listener on the main thread. doInBackground derives the bucket and key from the URL and streams
 * the object into CacheManager's disk cache. It then reads the bitmap back and adds it to the
 * memory cache, with both entries keyed by the full URL. onPostExecute chooses the listener
 * callback by whether a bitmap came back.
 */
package br.com.quanedor.utils.amazon;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import br.com.quanedor.managers.CacheManager;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class AmazonS3DownloadImageTask extends AsyncTask<String, Void, Bitmap>{

	private AmazonS3DownloadBitmapListener mListener;
    private Context mContext;
    private CacheManager mCacheManager;
	
	/**
	 * Held weakly so a pending download does not keep the view alive; getImageView yields null
	 * once the view is collected.
	 */
	private final WeakReference<ImageView> mImageViewReference;

	public AmazonS3DownloadImageTask(Context context, AmazonS3DownloadBitmapListener listener, ImageView imageViewReference) {
		mListener = listener;
        mContext = context;
        mImageViewReference = new WeakReference<ImageView>(imageViewReference);
        mCacheManager = CacheManager.getInstance(mContext);
	}

    private ImageView getImageView() {
        return mImageViewReference != null ? mImageViewReference.get() : null;
    }

	@Override
	protected Bitmap doInBackground(String... params) {
		try {

            // splits[1] is the bucket, the remaining parts form the object key
            String splits[] = params[0].replace("https://", "").replace("http://", "").replace("www.", "").split("/");

			AWSCredentials credentials = new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_KEY");
			AmazonS3Client s3Client = new AmazonS3Client(credentials);
			System.setProperty("com.amazonaws.services.s3.disableGetObjectMD5Validation", "true");	
			if(s3Client.doesBucketExist(splits[1])){
                String bucketFileName = "";
                for (int i = 2; i < splits.length; i++) {
                    bucketFileName += splits[i] + "/";
                }
                bucketFileName = bucketFileName.substring(0, bucketFileName.length() - 1);

				GetObjectRequest rom = new GetObjectRequest(splits[1], bucketFileName);

				S3Object s3Obj = s3Client.getObject(rom);

                InputStream reader = new BufferedInputStream(s3Obj.getObjectContent());

				try {
					mCacheManager.saveImageInDiskCache(params[0], reader);
				} finally {
					s3Obj.close();
					reader.close();
				}

                // The bitmap is decoded from the disk copy just written, because the network
                // stream has already been consumed and closed.
                Bitmap bitmapFromDisk = mCacheManager.getBitmapFromDisk(params[0], getImageView());

                mCacheManager.saveImageInMemoryCache(params[0], bitmapFromDisk);

                return bitmapFromDisk;
            }
		} catch (OutOfMemoryError e) {
            // On memory exhaustion the bitmap memory cache is emptied and the task falls through
            // to a null result.
            CacheManager.getInstance(mContext).clearBitmapMemoryCache();
		} catch (Exception e) {}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		
		// Every failure, including a missing bucket, arrives here as null, so onError never
		// receives the actual exception.
		if(result == null){
			mListener.onError(null);
		} else {
			mListener.onSucess(result);
		}
	}

}
