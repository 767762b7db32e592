/*
 * Stand-in for the AWS SDK's com.amazonaws.services.s3.model.GeneratePresignedUrlRequest: the object, the
 * expiry and the response headers of a presigned address.
 */
package com.amazonaws.services.s3.model;

import java.util.Date;

public class GeneratePresignedUrlRequest {

    private final String bucketName;
    private final String key;
    private Date expiration;
    private ResponseHeaderOverrides responseHeaders;

    public GeneratePresignedUrlRequest(String bucketName, String key) {
        this.bucketName = bucketName;
        this.key = key;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public Date getExpiration() {
        return expiration;
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }

    /**
     * Kept but never read back, unlike the SDK, whose getResponseHeaders returns it.
     */
    public void setResponseHeaders(ResponseHeaderOverrides responseHeaders) {
        this.responseHeaders = responseHeaders;
    }
}
