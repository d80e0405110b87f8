/*
 * Holds the settings for one image load, set through chained setters; display() passes the request
 * to ImageLoader2.display.
 */
package com.solrenor.brother.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageRequest {
    public String url;
    public Drawable placeholder;
    public Bitmap bitmap;
    public int placeholderResId;// 占位图resource Id
    /**
     * Compared with the cache file's last-modified time; Integer.MAX_VALUE means the file never
     * goes stale.
     */
    public long cacheDuration = 259200000L; // default 3 days，图片缓存过期时间;
    public Context context;
    public ImageView imageView;
    public boolean fadeIn;// 显示图片时是否淡入

    public ImageCallback callback;

    public ImageRequest(Context context) {
        this.context = context;
    }

    /**
     * Placeholder precedence: a positive resource id, then the drawable, then the bitmap wrapped
     * in a new BitmapDrawable. Null clears the view's image.
     */
    public Drawable getDrawable() {
        if (placeholderResId > 0) {
            return context.getResources().getDrawable(placeholderResId);
        }
        if (placeholder != null) {
            return placeholder;
        }
        if (bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        return null;
    }

    /**
     * Must be called on the main thread; otherwise the request is ignored.
     */
    public void display() {
        ImageLoader2.display(this);
    }

    public ImageRequest setCacheDuration(long cacheDuration) {
        this.cacheDuration = cacheDuration;
        return this;
    }

    public ImageRequest setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public ImageRequest setPlaceholderResId(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        return this;
    }

    /**
     *  显示图片时是否淡入
     *
     * @return
     */
    public ImageRequest enableFadeIn() {
        this.fadeIn = true;
        return this;
    }

    public ImageRequest setCallback(ImageCallback callback) {
        this.callback = callback;
        return this;
    }

    public ImageRequest setUrl(String url) {
        this.url = url;
        return this;
    }


    /**
     * Without a view, the callback only gets onLoaded for a memory or in-use hit, although
     * progress is still reported.
     */
    public ImageRequest into(ImageView imageView) {
        this.imageView = imageView;
        return this;
    }
}
