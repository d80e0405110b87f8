package com.solrenor.brother.image;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads files of the app's assets, given as file:///android_asset/NAME.
 */
public class AssetLoader extends Loader {

    static final String PREFIX = "file:///android_asset/";

    @Override
    public boolean accepts(String url) {
        return url.startsWith(PREFIX);
    }

    @Override
    protected void fetch(Context context, String url, LoadCallback callback) throws IOException {
        InputStream in = context.getAssets().open(url.substring(PREFIX.length()));
        try {
            callback.onDataReady(this, in, null, -1);
        } finally {
            closeQuietly(in);
        }
    }
}
