/*
 * Stand-in for the AWS SDK's credentials type (com.amazonaws.auth.AWSCredentials): Amazon's hosts can't be
 * reached here, so the S3 stand-in beside it keeps objects in a local folder.
 */
package com.amazonaws.auth;

public interface AWSCredentials {

    String getAWSAccessKeyId();

    String getAWSSecretKey();
}
