/*
 * Stand-in for com.daasuu.mp4compose.composer.Mp4Composer from the mp4compose library, which no
 * registry serves. A plain stand-in: it does not re-encode. start() copies the source file to the
 * output path on a background thread and reports progress, then completion or failure, to the
 * listener on the main thread. The size, fill mode
 * and trim range are kept but not applied.
 */
package com.daasuu.mp4compose.composer;

import android.os.Handler;
import android.os.Looper;

import com.daasuu.mp4compose.FillMode;
import com.daasuu.mp4compose.logger.AndroidLogger;
import com.daasuu.mp4compose.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Mp4Composer {

    private static final String TAG = "Mp4Composer";

    public interface Listener {
        void onProgress(double progress);

        void onCurrentWrittenVideoTime(long timeUs);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }

    private final String srcPath;
    private final String destPath;
    private Listener listener;
    private FillMode fillMode = FillMode.PRESERVE_ASPECT_FIT;
    private int outputWidth;
    private int outputHeight;
    private long trimStartMs;
    private long trimEndMs = -1;
    private volatile boolean canceled;
    private final Logger logger = new AndroidLogger();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Mp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public Mp4Composer size(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
        return this;
    }

    public Mp4Composer fillMode(FillMode fillMode) {
        this.fillMode = fillMode;
        return this;
    }

    public Mp4Composer trim(long trimStartMs, long trimEndMs) {
        this.trimStartMs = trimStartMs;
        this.trimEndMs = trimEndMs;
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public Mp4Composer start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                compose();
            }
        }, TAG).start();
        return this;
    }

    public void cancel() {
        canceled = true;
    }

    private void compose() {
        logger.debug(TAG, "copy " + srcPath + " -> " + destPath + " size " + outputWidth + "x" + outputHeight
                + " " + fillMode + " trim " + trimStartMs + ".." + trimEndMs);
        long total = new File(srcPath).length();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(destPath);
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (canceled) {
                    out.close();
                    out = null;
                    new File(destPath).delete();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onCanceled();
                        }
                    });
                    return;
                }
                out.write(buffer, 0, n);
                done += n;
                final double progress = total > 0 ? (double) done / total : 1d;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onProgress(progress);
                    }
                });
            }
            out.flush();
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onCompleted();
                }
            });
        } catch (IOException e) {
            logger.error(TAG, "copy failed", e);
            failed(e);
        } finally {
            close(in);
            close(out);
        }
    }

    private void failed(final Exception e) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onFailed(e);
            }
        });
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
