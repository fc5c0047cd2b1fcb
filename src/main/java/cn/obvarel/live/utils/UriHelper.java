package cn.obvarel.live.utils;

import android.content.ContentResolver;
import android.net.Uri;

/** A content Uri with the resolver that opens it. */
public final class UriHelper {
    public final Uri uri;
    public final ContentResolver resolver;

    public UriHelper(Uri uri, ContentResolver resolver) {
        this.uri = uri;
        this.resolver = resolver;
    }
}
