// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData (firebase-dynamic-links is not served
// by the registry): the deep link an app was opened with.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
