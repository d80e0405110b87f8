package com.solrenor.brother.image;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads content:// and android.resource:// urls through the content resolver.
 */
public class ContentLoader extends Loader {

    @Override
    public boolean accepts(String url) {
        return url.startsWith(ContentResolver.SCHEME_CONTENT + "://") || url.startsWith(ContentResolver.SCHEME_ANDROID_RESOURCE + "://");
    }

    @Override
    protected void fetch(Context context, String url, LoadCallback callback) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(Uri.parse(url));
        try {
            callback.onDataReady(this, in, null, -1);
        } finally {
            closeQuietly(in);
        }
    }
}
