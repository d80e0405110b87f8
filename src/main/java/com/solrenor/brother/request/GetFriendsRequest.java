/*
 * Calls user/friends/ over GET; idx starts at 1 and size at -1 unless the caller changes them.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetFriendsRequest extends ApiRequest {

    public int idx = 1;
    public int size = -1;

    public GetFriendsRequest() {
        super("user/friends/", "GET");
    }
}
