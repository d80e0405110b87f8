package com.solrenor.brother.image;

import android.content.Context;
import android.content.res.Resources;

import java.io.InputStream;

/**
 * Loads the app's image resources, given by their resource id as the url (e.g. "2131165290").
 */
public class ResourceLoader extends Loader {

    @Override
    public boolean accepts(String url) {
        return url.matches("[0-9]+");
    }

    @Override
    protected void fetch(Context context, String url, LoadCallback callback) {
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(Integer.parseInt(url));
            callback.onDataReady(this, in, null, -1);
        } catch (Resources.NotFoundException | NumberFormatException e) {
            callback.onDataReady(this, null, null, 0);
        } finally {
            closeQuietly(in);
        }
    }
}
