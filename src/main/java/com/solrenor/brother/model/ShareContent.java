/*
 * Plain share payload: title, description, URL and image URL.
 */
package com.solrenor.brother.model;

public class ShareContent {
    public String title;
    public String descr;
    public String url;
    public String image_url;
}
