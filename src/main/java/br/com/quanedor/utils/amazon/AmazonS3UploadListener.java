/*
 * Callback receiving an uploaded image's URL, or a failure signal.
 */
package br.com.quanedor.utils.amazon;

public interface AmazonS3UploadListener {
	void onSucess(String url); 
	void onError(Exception e);
}
