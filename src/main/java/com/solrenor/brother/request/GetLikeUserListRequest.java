/*
 * Pages post/likeuser_list/ for one id string with int idx and size.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetLikeUserListRequest extends ApiRequest{
    public String id;
    public int idx;
    public int size;
    public GetLikeUserListRequest() {
        super("post/likeuser_list/");
    }
}
