/*
 * Uploads a local image, resized through BitmapUtils, to an Amazon S3 bucket under a folder
 * derived from a site URL, then reports a link through AmazonS3UploadListener. The constructor
 * fixes the bucket and the folder. doInBackground names the file by timestamp, creates the bucket
 * if it is absent, uploads the bytes, and builds either a plain public URL or a presigned one.
 * onPostExecute maps a null or empty result to onError.
 */
package br.com.quanedor.utils.amazon;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import br.com.quanedor.utils.bitmaps.BitmapUtils;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AmazonS3UploadImageTask extends AsyncTask<String, Void, String> {

    private AmazonS3UploadListener mListener;
    private String mPathName;
    private Context mContext;
    private Boolean mPublicUrl;
    private String mBucketName;

    public AmazonS3UploadImageTask(AmazonS3UploadListener listener, String url, Boolean publicUrl, Context context) {
        mListener = listener;
        mPathName = url.replace("http://", "").replace("https://", "").replace("/", ".").replace("www.", "")
                .toLowerCase() + "/fotos";
        mPublicUrl = publicUrl;
        mContext = context;
        // Any path containing "teste" goes to the separate test bucket.
        if (mPathName.contains("teste")) {
            mBucketName = "eemteste";
        } else {
            mBucketName = "eem";
        }
    }

    /**
     * Returns the extension with its dot, so "a.b.jpg" gives ".jpg"; without a dot the call throws
     * and the upload yields null.
     */
    private static String getFileExt(String fileName) {
        return fileName.substring(fileName.lastIndexOf("."));
    }

    @Override
    protected String doInBackground(String... params) {
        String url = null;
        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
            // The name is the current time down to the millisecond, followed by the source file's
            // extension.
            String fileName = sdf.format(new Date()) + getFileExt(params[0]);

            AWSCredentials credentials = new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_KEY");
            AmazonS3Client s3Client = new AmazonS3Client(credentials);

            if (!s3Client.doesBucketExist(mBucketName)) {
                s3Client.createBucket(mBucketName);
            }

            // The bytes returned by BitmapUtils, not the original file, are what get uploaded.
            byte[] byteArray = BitmapUtils.scaleDownImageSize(1024, 768, 100, 500000l, params[0], mContext);

            ObjectMetadata objectMetadata = new ObjectMetadata();
            // Sets the length from the array so the upload request knows the stream's size.
            objectMetadata.setContentLength(byteArray.length);
            Log.i("ByteArray length", String.valueOf(byteArray.length));

            PutObjectRequest putObjectRequest = new PutObjectRequest(
                    mBucketName, mPathName + "/" + fileName, new ByteArrayInputStream(byteArray), objectMetadata
            );

            s3Client.putObject(putObjectRequest);

            if (mPublicUrl) {
                // The placeholders are filled with the bucket, the folder and the file name, which
                // is the same key the upload used.
                url = "https://s3.amazonaws.com/{mBucketName}/{mPathName}/{mFileName}".replace("{mBucketName}", mBucketName).
                        replace("{mPathName}", mPathName).
                        replace("{mFileName}", fileName);
            } else {
                ResponseHeaderOverrides override = new ResponseHeaderOverrides();
                // Responses fetched through the presigned link are served with an image/jpeg
                // content type.
                override.setContentType("image/jpeg");

                Date expiration = new Date();
                long msec = expiration.getTime();
                // The expiration is the current time plus a fixed offset in milliseconds.
                msec += 1094004736L;
                expiration.setTime(msec);

                GeneratePresignedUrlRequest urlRequest = new GeneratePresignedUrlRequest(mBucketName, mPathName + "/" + fileName);
                urlRequest.setExpiration(expiration);
                urlRequest.setResponseHeaders(override);

                url = s3Client.generatePresignedUrl(urlRequest).toString();
            }
        } catch (Exception e) {
        }
        // Null when any step threw, because the catch leaves url unset.
        return url;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (!TextUtils.isEmpty(result)) {
            mListener.onSucess(result);
        } else {
            mListener.onError(null);
        }
    }

}
