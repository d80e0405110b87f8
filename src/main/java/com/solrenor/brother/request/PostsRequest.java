/*
 * An explicit GET to post/posts/ selecting posts by userid and stype, with idx, size, an order
 * string, and since_id and until_id ints.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class PostsRequest extends ApiRequest {

    public PostsRequest() {
        super("post/posts/", "GET");
    }

    public int userid;
    public int stype;
    public int idx;
    public int size;
    public String order;
    public int since_id;
    public int until_id;
}
