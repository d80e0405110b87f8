package com.solrenor.brother.image;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Loads local files, given as an absolute path or a file:// url (assets excepted).
 */
public class FileLoader extends Loader {

    @Override
    public boolean accepts(String url) {
        return url.startsWith("/") || (url.startsWith("file://") && !url.startsWith(AssetLoader.PREFIX));
    }

    @Override
    protected void fetch(Context context, String url, LoadCallback callback) {
        String filePath = url.startsWith("file://") ? Uri.parse(url).getPath() : url;
        File file = new File(filePath);
        if (file.isFile()) {
            callback.onDataReady(this, null, file.getPath(), file.length());
        } else {
            callback.onDataReady(this, null, null, 0);
        }
    }
}
