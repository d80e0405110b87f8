package com.solrenor.brother.util2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * 按文件头判断文件是图片还是视频；文件头认不出时看扩展名。
 */
public class FileTypeChecker {

    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"};
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "mov", "m4v", "avi", "mkv", "webm", "flv"};

    private static final int UNKNOWN = 0;
    private static final int IMAGE = 1;
    private static final int VIDEO = 2;

    public static boolean isImageFile(String path) {
        int type = typeByHeader(path);
        return type == IMAGE || (type == UNKNOWN && hasExtension(path, IMAGE_EXTENSIONS));
    }

    public static boolean isVideoFile(String path) {
        int type = typeByHeader(path);
        return type == VIDEO || (type == UNKNOWN && hasExtension(path, VIDEO_EXTENSIONS));
    }

    private static int typeByHeader(String path) {
        byte[] h = new byte[12];
        int n;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            n = in.read(h);
        } catch (IOException e) {
            return UNKNOWN;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (n < 4) {
            return UNKNOWN;
        }
        int b0 = h[0] & 0xff, b1 = h[1] & 0xff, b2 = h[2] & 0xff, b3 = h[3] & 0xff;
        if (b0 == 0xFF && b1 == 0xD8 && b2 == 0xFF) {                      // JPEG
            return IMAGE;
        }
        if (b0 == 0x89 && b1 == 'P' && b2 == 'N' && b3 == 'G') {           // PNG
            return IMAGE;
        }
        if (b0 == 'G' && b1 == 'I' && b2 == 'F' && b3 == '8') {            // GIF
            return IMAGE;
        }
        if (b0 == 'B' && b1 == 'M') {                                      // BMP
            return IMAGE;
        }
        if (b0 == 0x1A && b1 == 0x45 && b2 == 0xDF && b3 == 0xA3) {        // Matroska / WebM
            return VIDEO;
        }
        if (b0 == 'F' && b1 == 'L' && b2 == 'V') {                         // FLV
            return VIDEO;
        }
        if (n < 12) {
            return UNKNOWN;
        }
        String box = new String(h, 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
        String brand = new String(h, 8, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
        if (b0 == 'R' && b1 == 'I' && b2 == 'F' && b3 == 'F') {            // RIFF: WEBP / AVI
            if ("WEBP".equals(brand)) {
                return IMAGE;
            }
            if (brand.startsWith("AVI")) {
                return VIDEO;
            }
            return UNKNOWN;
        }
        if ("ftyp".equals(box)) {                                          // ISO media: MP4 / 3GP / MOV / HEIF
            if (brand.startsWith("hei") || brand.startsWith("mif") || brand.startsWith("avif")) {
                return IMAGE;
            }
            return VIDEO;
        }
        return UNKNOWN;
    }

    private static boolean hasExtension(String path, String[] extensions) {
        if (path == null) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String ext = path.substring(dot + 1).toLowerCase(Locale.US);
        for (String e : extensions) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
