package com.solrenor.brother.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Told on the main thread how an image request of ImageLoader2 went.
 */
public interface ImageCallback {
    /**
     * @param imageView the request's view, may be null
     * @param bitmap    the loaded image, null if loading failed
     * @param url       the request's url
     * @param cached    true if the image came from the memory cache at once
     */
    void onLoaded(ImageView imageView, Bitmap bitmap, String url, boolean cached);

    /**
     * Bytes downloaded so far of total (total is -1 when unknown).
     */
    default void onProgress(int current, long total) {
    }
}
