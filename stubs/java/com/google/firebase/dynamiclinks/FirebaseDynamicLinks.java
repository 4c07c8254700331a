// Stand-in for Firebase Dynamic Links (firebase-dynamic-links is not served by the registry): no
// link service resolves short links, so the link an activity was opened with is the data of its
// intent. getDynamicLink answers a completed Task: the link when the intent's data is an http(s)
// URL with a host, else null (no link).
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        if (data != null && ("http".equalsIgnoreCase(data.getScheme()) || "https".equalsIgnoreCase(data.getScheme()))
                && data.getHost() != null && !data.getHost().isEmpty()) {
            return Tasks.forResult(new PendingDynamicLinkData(data));
        }
        return Tasks.forResult(null);
    }
}
