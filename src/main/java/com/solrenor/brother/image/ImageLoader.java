package com.solrenor.brother.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * Short forms of ImageLoader2 requests for showing an image url in a view.
 */
public class ImageLoader {

    /**
     * Shows the image of url in imageView; must be called on the main thread.
     */
    public static void load(ImageView imageView, String url) {
        load(imageView, url, 0);
    }

    /**
     * Shows the image of url in imageView, with the placeholder resource (0 for none) until it is
     * loaded or if it fails.
     */
    public static void load(ImageView imageView, String url, int placeholderResId) {
        ImageLoader2.newRequest(imageView.getContext())
                .setUrl(url)
                .setPlaceholderResId(placeholderResId)
                .into(imageView)
                .display();
    }

    /**
     * Shows the image of url in imageView and then tells the callback, with a null bitmap if it
     * failed.
     */
    public static void loadImageWithCallback(ImageView imageView, String url, ImageCallback callback) {
        ImageLoader2.newRequest(imageView.getContext())
                .setUrl(url)
                .setCallback(callback)
                .into(imageView)
                .display();
    }

    /**
     * Drops the bitmaps kept in memory for images no longer shown.
     */
    public static void clearMemoryCache(Context context) {
        MemoryCache cache = ImageLoader2.memoryCache;
        if (cache != null) {
            cache.evictAll();
        }
    }
}
