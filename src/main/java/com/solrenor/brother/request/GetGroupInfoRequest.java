/*
 * Sends a numeric id to user/groupinfo/, with no method string given.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetGroupInfoRequest extends ApiRequest {
    public int id;

    public GetGroupInfoRequest() {
        super("user/groupinfo/");
    }
}
