package com.solrenor.brother.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片解码、缩放、压缩
 */
public class BitmapUtil {

    /**
     * 图片宽高 {width, height}，只读文件头；读不出时为 {-1, -1}
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * 按目标尺寸采样解码，结果不小于 reqWidth x reqHeight 的一半，省内存。读不出时返回 null
     */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    // 2 的幂，采样后两边仍不小于所需尺寸
    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * 把 srcPath 的图片缩到长边不超过 maxSize，以 JPEG 写到 outPath
     */
    public static void compressImage(String srcPath, String outPath, int maxSize) throws FileNotFoundException {
        if (!new File(srcPath).isFile()) {
            throw new FileNotFoundException(srcPath);
        }
        Bitmap bitmap = decodeFile(srcPath, maxSize, maxSize);
        if (bitmap == null) {
            throw new FileNotFoundException("cannot decode " + srcPath);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longSide = Math.max(width, height);
        if (longSide > maxSize) {
            float scale = (float) maxSize / longSide;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        FileOutputStream out = new FileOutputStream(outPath);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            bitmap.recycle();
        }
    }

    /**
     * 取网络图片（阻塞，须在后台线程调用）；也接受本地路径。失败返回 null
     */
    public static Bitmap getBitmap(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        if (!url.startsWith("http")) {
            return BitmapFactory.decodeFile(url);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 压成字节数组；bitmap 为 null 时返回 null
     */
    public static byte[] compressToBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }

    /**
     * 等比缩放并居中裁切成正好 width x height；bitmap 为 null 时返回 null
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int srcWidth = Math.min(bitmap.getWidth(), Math.round(width / scale));
        int srcHeight = Math.min(bitmap.getHeight(), Math.round(height / scale));
        int left = (bitmap.getWidth() - srcWidth) / 2;
        int top = (bitmap.getHeight() - srcHeight) / 2;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(bitmap, new Rect(left, top, left + srcWidth, top + srcHeight),
                new Rect(0, 0, width, height), paint);
        return result;
    }

    /**
     * 裁成圆形（以短边为直径，居中），圆外透明
     */
    public static Bitmap transformBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return result;
    }

    /**
     * 在图片中央叠加标记（如视频播放图标），标记边长为图片短边的 ratio 倍
     */
    public static Bitmap overlayMark(Bitmap bitmap, Bitmap mark, float ratio) {
        if (bitmap == null) {
            return null;
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (mark == null) {
            return result;
        }
        Canvas canvas = new Canvas(result);
        int markSize = Math.round(Math.min(result.getWidth(), result.getHeight()) * ratio);
        int left = (result.getWidth() - markSize) / 2;
        int top = (result.getHeight() - markSize) / 2;
        canvas.drawBitmap(mark, null, new Rect(left, top, left + markSize, top + markSize),
                new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        return result;
    }
}
