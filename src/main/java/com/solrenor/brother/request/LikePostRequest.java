/*
 * Sends one post id to post/like/ with the POST method.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class LikePostRequest extends ApiRequest {
    public String id;

    public LikePostRequest() {
        super("post/like/", "POST");
    }
}
