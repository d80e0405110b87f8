/*
 * Pages user/fans/ over GET for the user uid, using idx and size.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetFansRequest extends ApiRequest{
    public int idx;
    public int size;
    public String uid;

    public GetFansRequest() {
        super("user/fans/", "GET");
    }
}
