/*
 * Exposes the luminance bytes of a camera frame, cropped to a rectangle, as a ZXing
 * LuminanceSource. The frame array is held by reference. Pixel (x, y) of the crop is the byte at
 * (y+top)*dataWidth + x+left. getRow and getMatrix copy crop rows out for decoding, and
 * renderCroppedGreyscaleBitmap turns the same bytes into a visible grey image.
 */
package com.solrenor.brother.libaray.zxing;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public final class PlanarYUVLuminanceSource
extends LuminanceSource {
    private final int dataHeight;
    private final int dataWidth;
    private final int left;
    private final byte[] yuvData;
    private final int top;

    public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top, int width, int height) {
        super(width, height);
        // Only the right and bottom edges are checked. For example, left=10, width=100 and
        // dataWidth=100 would end the crop at column 110, so this throws.
        if (width + left > dataWidth || height + top > dataHeight) {
            throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
        }
        this.yuvData = yuvData;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.left = left;
        this.top = top;
    }

    public Bitmap renderCroppedGreyscaleBitmap() {
        int width = this.getWidth();
        int height = this.getHeight();
        int[] pixels = new int[width * height];
        byte[] yuv = this.yuvData;
        int inputOffset = this.top * this.dataWidth + this.left;
        for (int y = 0; y < height; ++y) {
            int outputOffset = y * width;
            for (int x = 0; x < width; ++x) {
                int grey = 255 & yuv[inputOffset + x];
                // Multiplying by 65793 (0x010101) copies grey into the red, green and blue bytes,
                // and OR with -16777216 (0xFF000000) sets full alpha. For example, grey 128
                // becomes 0xFF808080.
                pixels[outputOffset + x] = -16777216 | 65793 * grey;
            }
            inputOffset += this.dataWidth;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    @Override
    public byte[] getMatrix() {
        byte[] yuv;
        int width = this.getWidth();
        int height = this.getHeight();
        // A crop that covers the whole frame returns the backing array itself, not a copy, so
        // callers must not modify the result.
        if (width == this.dataWidth && height == this.dataHeight) {
            return this.yuvData;
        }
        int area = width * height;
        byte[] matrix = new byte[area];
        int inputOffset = this.top * this.dataWidth + this.left;
        // A full-width crop is one contiguous run of rows, so a single arraycopy of width*height
        // bytes is enough.
        if (width == this.dataWidth) {
            System.arraycopy(this.yuvData, inputOffset, matrix, 0, area);
            return matrix;
        }
        yuv = this.yuvData;
        for (int y = 0; y < height; ++y) {
            System.arraycopy(yuv, inputOffset, matrix, y * width, width);
            inputOffset += this.dataWidth;
        }
        return matrix;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= this.getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        int width = this.getWidth();
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        System.arraycopy(this.yuvData, this.dataWidth * (y + this.top) + this.left, row, 0, width);
        return row;
    }

    @Override
    public boolean isCropSupported() {
        return true;
    }
}
