/*
 * Pages user/follows/ over GET for uid, using the same fields as GetFansRequest in a different
 * order.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetFollowsRequest extends ApiRequest{

    public String uid;
    public int idx;
    public int size;

    public GetFollowsRequest() {
        super("user/follows/", "GET");
    }
}
