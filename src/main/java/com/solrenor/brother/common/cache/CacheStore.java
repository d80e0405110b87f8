package com.solrenor.brother.common.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keeps API responses as files in the app's cache folder, one a key, aged by their write time.
 */
public class CacheStore {

    private static File dir(Context context) {
        File dir = new File(context.getCacheDir(), "api_cache");
        dir.mkdirs();
        return dir;
    }

    private static File file(Context context, String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(dir(context), String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void put(Context context, String value, String key) {
        if (context == null || key == null || value == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file(context, key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The value stored under key, or null when there is none or it is older than maxAge ms.
     */
    public static synchronized String get(Context context, String key, long maxAge) {
        if (context == null || key == null) {
            return null;
        }
        File f = file(context, key);
        if (!f.exists() || System.currentTimeMillis() - f.lastModified() > maxAge) {
            return null;
        }
        byte[] data = new byte[(int) f.length()];
        try (FileInputStream in = new FileInputStream(f)) {
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes every entry older than maxAge ms; 0 deletes them all.
     */
    public static synchronized void clearCache(Context context, long maxAge) {
        File[] files = dir(context).listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File f : files) {
            if (now - f.lastModified() >= maxAge) {
                f.delete();
            }
        }
    }
}
