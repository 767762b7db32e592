/*
 * Stand-in for the AWS SDK's com.amazonaws.services.s3.model.S3Object: the stored bytes as a stream.
 */
package com.amazonaws.services.s3.model;

import java.io.InputStream;

public class S3Object {

    private final InputStream objectContent;

    public S3Object(InputStream objectContent) {
        this.objectContent = objectContent;
    }

    public InputStream getObjectContent() {
        return objectContent;
    }
}
