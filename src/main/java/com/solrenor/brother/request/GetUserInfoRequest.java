/*
 * Sends a numeric id to user/info/ with the GET method.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetUserInfoRequest extends ApiRequest{
    public int id;

    public GetUserInfoRequest() {
        super("user/info/", "GET");
    }
}
