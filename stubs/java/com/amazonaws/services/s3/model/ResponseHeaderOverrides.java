/*
 * Stand-in for the AWS SDK's com.amazonaws.services.s3.model.ResponseHeaderOverrides: the content type a
 * presigned address serves.
 */
package com.amazonaws.services.s3.model;

public class ResponseHeaderOverrides {

    private String contentType;

    /**
     * No getter here, unlike the SDK's getContentType.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
