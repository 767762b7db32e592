/*
 * Callback receiving a downloaded bitmap, or a failure signal.
 */
package br.com.quanedor.utils.amazon;

import android.graphics.Bitmap;

public interface AmazonS3DownloadBitmapListener {
	void onSucess(Bitmap bitmap); 
	void onError(Exception e);
}
