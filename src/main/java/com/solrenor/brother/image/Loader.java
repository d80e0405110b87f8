package com.solrenor.brother.image;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches the data of one kind of url for ImageLoader2, on its thread pool.
 */
public abstract class Loader {

    public interface LoadCallback {
        /**
         * Called on the pool thread with the data as a stream or as a local file; both null when
         * the load failed.
         *
         * @param length the data length in bytes, -1 if unknown
         */
        void onDataReady(Loader loader, InputStream inputStream, String localPath, long length);
    }

    /**
     * @return true if this loader handles the url
     */
    public abstract boolean accepts(String url);

    /**
     * Hands the data of the url to callback.onDataReady, or throws.
     */
    protected abstract void fetch(Context context, String url, LoadCallback callback) throws IOException;

    /**
     * Loads on the pool: the data goes to the callback there, then the task delivers the bitmap on
     * the main thread.
     *
     * @param path the url's cache file
     */
    public void load(final Context context, final String url, final String path, final LoadCallback callback, final ImageLoader2.DisplayTask task) {
        ImageLoader2.execute(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    fetch(context, url, callback);
                } catch (IOException | RuntimeException e) {
                    callback.onDataReady(Loader.this, null, null, 0);
                }
                ImageLoader2.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        task.deliverBitmap();
                    }
                });
            }
        });
    }

    /**
     * A load is cancelled when the pool thread running it was interrupted.
     */
    public boolean isCancelled() {
        return Thread.currentThread().isInterrupted();
    }

    protected static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do with it
            }
        }
    }
}
