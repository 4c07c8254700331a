// Stand-in for AWS Amplify (com.amplifyframework core and aws-storage-s3, not served by the
// registry): its Storage category keeps the uploaded files in the app's files dir instead of an
// S3 bucket. The app configures it once with its context, as it would configure Amplify.
package com.amplifyframework.core;

import android.content.Context;

import com.amplifyframework.storage.StorageCategory;

public final class Amplify {
    public static final StorageCategory Storage = new StorageCategory();

    private Amplify() {
    }

    /** Points Storage at context.getFilesDir()/amplify. */
    public static void configure(Context context) {
        Storage.configure(context.getApplicationContext());
    }
}
