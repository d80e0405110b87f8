/*
 * Plain image reference: URL with pixel width and height.
 */
package com.solrenor.brother.model;

public class ImageInfo {
    public String url;
    public int    width;
    public int    height;
}
