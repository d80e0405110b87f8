/*
 * Static media helpers. They provide storage directories, read a video's duration, size or frames
 * through MediaPlayer and MediaMetadataRetriever, copy a video into the MediaStore gallery, and
 * download a file with OkHttp while reporting percent progress. Each player or retriever is
 * released in finally, and most failures become default return values instead of exceptions.
 */
package com.solrenor.brother.video.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaUtils {

    public static String getStorageDir(Context context) {
        String sdCardDir;
        File file;

        // When storage is mounted this resolves to Android/data/<package> under the external root;
        // otherwise it uses the cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
                    + context.getPackageName();
        } else {
            sdCardDir = context.getCacheDir().getAbsolutePath();
        }

        file = new File(sdCardDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getPath();
    }

    public static String getVideoDir(Context context) {
        // The returned path ends with a slash, so callers can append a file name directly.
        final String path = getStorageDir(context) + "/golfbrothers/video/";
        final File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * Duration in milliseconds, or 0 if the file cannot be prepared.
     */
    public static int getVideoDuration(String videoPath) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(videoPath);
            player.prepare();
            return player.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            player.release();
        }

        return 0;
    }

    /**
     * Returns {width, height}, left as zeros on failure.
     */
    public static int[] getVideoSize(String path) {
        int[] size = new int[2];

        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            size[0] = player.getVideoWidth();
            size[1] = player.getVideoHeight();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            player.release();
        }

        return size;
    }

    public static Bitmap getVideoFrame(String videoUrl) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoUrl);
            // A negative time asks the retriever for a representative frame.
            return mmr.getFrameAtTime(-1);
        } catch (RuntimeException re) {
            return null;
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Extracts count evenly spaced frames, with the last one at the very end: a duration of 10000
     * ms and a count of 4 give 2500, 5000, 7500 and 10000 ms, converted to microseconds. Null
     * frames still reach the callback, and a count of 0 produces none.
     */
    public static void extractFrames(Context context, String videoPath, int count,
                                        int frameSize, FrameCallback callback) {
        int duration = getVideoDuration(videoPath);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        try {
            for (int i = 1; i <= count; i++) {
                float time = (duration / (float) count) * i;
                Bitmap frame = null;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        frame = retriever.getScaledFrameAtTime((long) time * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, frameSize, frameSize);
                    } else {
                        frame = retriever.getFrameAtTime((long) time * 1000);
                    }

                    // A frame at the exact end is often null, so the last one is retried 1 s
                    // earlier.
                    if (i == count && frame == null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                            frame = retriever.getScaledFrameAtTime((long) time * 1000 - 1000 * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, frameSize, frameSize);
                        } else {
                            frame = retriever.getFrameAtTime((long) time * 1000 - 1000 * 1000);
                        }
                    }
                    if (callback != null) {
                        callback.onFrame(frame);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // stop extracting after the first failure
                    break;
                }
            }
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts an empty MediaStore row, copies the file into it in 1 KB chunks and then broadcasts
     * a media scan. Returns false when the insert yields null or the copy throws.
     */
    public static boolean saveToGallery(Context context, File videoFile) {
        final Uri contentUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        if (contentUri == null) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(videoFile);
            out = context.getContentResolver().openOutputStream(contentUri);
            int read;
            byte[] buffer = new byte[1024];
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(contentUri);
        context.sendBroadcast(scanIntent);

        return true;
    }

    /**
     * Blocking network call, so it must run off the main thread. On an IOException the partial
     * file is deleted but the File is still returned, so callers must check exists(). Each percent
     * value is progress / totalSize * 100; 512 of 2048 bytes gives 25.
     */
    public static File downloadFile(String fileUrl, String outputPath, ProgressCallback callback) {
        File outputFile = new File(outputPath);
        OkHttpClient client = new OkHttpClient.Builder().build();
        Request.Builder builder = new Request.Builder();
        builder.url(fileUrl);
        Request request = builder.build();

        InputStream in = null;
        OutputStream out = null;
        int read;
        byte[] buffer = new byte[2048];
        long totalSize;
        long progress = 0;

        try {
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.body().close();
                throw new IOException("Unexpected HTTP status " + response.code());
            }
            in = response.body().byteStream();
            totalSize = response.body().contentLength();
            out = new FileOutputStream(outputPath);
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                progress += read;
                int percent = (int) ((progress / (float)totalSize) * 100);
                if (callback != null) {
                    callback.onProgress(percent);
                }
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            outputFile.delete();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return outputFile;
    }

    public interface FrameCallback {
        void onFrame(Bitmap bitmap);
    }

    public interface ProgressCallback {
        void onProgress(int progress);
    }
}
