package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/**
 * Updates the profile of the current user. Fields left unset (null) are not sent.
 */
public class ModifyUserRequest extends ApiRequest{
    public String nickname;
    public Integer gender;
    public String sign;
    public String favorite;
    public Integer pvnosearch;
    public ModifyUserRequest() {
        super("user/modify/", "POST");
    }
}
