// Stand-in for AWS Amplify Storage (com.amplifyframework aws-storage-s3, not served by the
// registry): why a storage call failed.
package com.amplifyframework.storage;

public class StorageException extends Exception {
    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
