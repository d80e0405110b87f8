package com.solrenor.brother.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps no longer shown, by url, up to a total size in bytes; the least recently used go first.
 */
public class MemoryCache extends LruCache<String, Bitmap> {

    public MemoryCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String url, Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
