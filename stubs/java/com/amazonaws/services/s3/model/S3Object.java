/*
 * Stand-in for the AWS SDK's com.amazonaws.services.s3.model.S3Object: the stored bytes as a stream, closed with it.
 */
package com.amazonaws.services.s3.model;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class S3Object implements Closeable {

    private final InputStream objectContent;

    public S3Object(InputStream objectContent) {
        this.objectContent = objectContent;
    }

    /**
     * A plain InputStream here; the SDK returns S3ObjectInputStream.
     */
    public InputStream getObjectContent() {
        return objectContent;
    }

    @Override
    public void close() throws IOException {
        objectContent.close();
    }
}
