/*
 * Holds an article's title, URL, description and cover as plain strings.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class ArticleResponse extends BaseResponse {
    public String title;
    public String url;
    public String descr;
    public String cover;
}
