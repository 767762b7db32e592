/*
 * Stand-in for the AWS SDK's com.amazonaws.services.s3.model.ObjectMetadata: the object's length.
 */
package com.amazonaws.services.s3.model;

public class ObjectMetadata {

    private long contentLength;

    /**
     * Stored with no getter, unlike the SDK's getContentLength.
     */
    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }
}
