/*
 * Stand-in for the AWS SDK's S3 client (com.amazonaws.services.s3.AmazonS3Client). Amazon's S3 hosts can't be
 * reached from here, so buckets are folders and objects are files under a local root: the system property
 * "s3.stub.dir", or "s3-stub" under the temp folder. An upload stores the bytes under bucket/key and a
 * download reads them back.
 */
package com.amazonaws.services.s3;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class AmazonS3Client {

    /**
     * The credentials are ignored; the SDK signs every request with them.
     */
    public AmazonS3Client(AWSCredentials credentials) {
    }

    public static File root() {
        return new File(System.getProperty("s3.stub.dir", new File(System.getProperty("java.io.tmpdir"), "s3-stub").getPath()));
    }

    private static File bucket(String bucketName) {
        return new File(root(), bucketName);
    }

    private static File object(String bucketName, String key) {
        return new File(bucket(bucketName), key);
    }

    public boolean doesBucketExist(String bucketName) {
        return bucket(bucketName).isDirectory();
    }

    public void createBucket(String bucketName) {
        bucket(bucketName).mkdirs();
    }

    public void putObject(PutObjectRequest request) throws IOException {
        if (!doesBucketExist(request.getBucketName())) {
            // A missing bucket gives FileNotFoundException here, where the SDK throws
            // AmazonS3Exception with the NoSuchBucket code.
            throw new FileNotFoundException("NoSuchBucket: " + request.getBucketName());
        }
        File file = object(request.getBucketName(), request.getKey());
        file.getParentFile().mkdirs();
        InputStream in = request.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
        }
    }

    public S3Object getObject(GetObjectRequest request) throws IOException {
        File file = object(request.getBucketName(), request.getKey());
        return new S3Object(new FileInputStream(file));
    }

    /**
     * The stored object's own address, with the expiry it was asked for.
     */
    public URL generatePresignedUrl(GeneratePresignedUrlRequest request) throws MalformedURLException {
        // A file: address, unsigned, with only Expires and no response headers; the SDK gives a
        // signed https address.
        URL url = object(request.getBucketName(), request.getKey()).toURI().toURL();
        long expires = request.getExpiration() == null ? 0 : request.getExpiration().getTime() / 1000;
        return new URL(url + "?Expires=" + expires);
    }
}
