/*
 * Counterpart of AddGroupUserRequest with the same two fields, bound to user/groupdelu/ over POST.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class DeleteGroupUserRequest extends ApiRequest{
    public int groupid;
    public String userid;
    public DeleteGroupUserRequest() {
        super("user/groupdelu/", "POST");
    }
}
