/*
 * Stand-in for the AWS SDK's com.amazonaws.services.s3.model.PutObjectRequest: where to store which bytes.
 */
package com.amazonaws.services.s3.model;

import java.io.InputStream;

public class PutObjectRequest {

    private final String bucketName;
    private final String key;
    private final InputStream inputStream;

    /**
     * Drops the metadata, which the SDK keeps for getMetadata.
     */
    public PutObjectRequest(String bucketName, String key, InputStream inputStream, ObjectMetadata metadata) {
        this.bucketName = bucketName;
        this.key = key;
        this.inputStream = inputStream;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
