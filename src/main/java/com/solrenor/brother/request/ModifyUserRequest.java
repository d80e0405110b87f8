package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/**
 * Updates the profile of the current user. The int fields default to 0 when left unset.
 */
public class ModifyUserRequest extends ApiRequest{
    public String nickname;
    public int gender;
    public String sign;
    public String favorite;
    /**
     * Sent as an int, so it goes out as 0 unless it is set.
     */
    public int pvnosearch;
    public ModifyUserRequest() {
        super("user/modify/", "POST");
    }
}
