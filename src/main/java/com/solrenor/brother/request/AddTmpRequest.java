package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/**
 * Adds a friend who has no account yet (the counterpart of user/deltmp/). A mobile number that
 * belongs to a registered user gives that user instead.
 */
public class AddTmpRequest extends ApiRequest {
    public String nickname;
    public String mobile;
    public int gender;

    public AddTmpRequest() {
        super("user/addtmp/", "POST");
    }
}
