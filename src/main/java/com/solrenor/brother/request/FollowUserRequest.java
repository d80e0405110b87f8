/*
 * Sends one numeric fuid to user/follow/ with the POST method.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class FollowUserRequest extends ApiRequest {

    public int fuid;

    public FollowUserRequest() {
        super("user/follow/", "POST");
    }
}
