package com.solrenor.brother.image;

import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Drawables currently in use, by url. Held weakly: a drawable no view holds any more can be
 * finalized, which hands its bitmap back to the memory cache.
 */
public class DiskCache {

    private static final DiskCache instance = new DiskCache();

    private final ConcurrentHashMap<String, WeakReference<Drawable>> drawables = new ConcurrentHashMap<>();

    public static DiskCache getInstance() {
        return instance;
    }

    public Drawable get(String url) {
        WeakReference<Drawable> ref = drawables.get(url);
        if (ref == null) {
            return null;
        }
        Drawable drawable = ref.get();
        if (drawable == null) {
            drawables.remove(url, ref);
        }
        return drawable;
    }

    public void put(String url, Drawable drawable) {
        if (url != null && drawable != null) {
            drawables.put(url, new WeakReference<>(drawable));
        }
    }

    public void remove(String url) {
        if (url != null) {
            drawables.remove(url);
        }
    }
}
