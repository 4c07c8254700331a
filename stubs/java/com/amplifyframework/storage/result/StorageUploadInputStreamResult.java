// Stand-in for AWS Amplify Storage (com.amplifyframework aws-storage-s3, not served by the
// registry): the key a stream was stored under.
package com.amplifyframework.storage.result;

public class StorageUploadInputStreamResult {
    private final String key;

    public StorageUploadInputStreamResult(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
