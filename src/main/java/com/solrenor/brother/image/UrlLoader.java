package com.solrenor.brother.image;

import android.content.Context;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads http and https urls.
 */
public class UrlLoader extends Loader {

    private static final OkHttpClient client = new OkHttpClient();

    @Override
    public boolean accepts(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    @Override
    protected void fetch(Context context, String url, LoadCallback callback) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                callback.onDataReady(this, null, null, 0);
                return;
            }
            callback.onDataReady(this, response.body().byteStream(), null, response.body().contentLength());
        } finally {
            closeQuietly(response);
        }
    }
}
