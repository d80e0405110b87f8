/*
 * Pairs a numeric group id with a user id string for the user/groupaddu/ path over POST.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class AddGroupUserRequest extends ApiRequest{
    public int groupid;
    public String userid;
    public AddGroupUserRequest() {
        super("user/groupaddu/", "POST");
    }
}
