/*
 * Pairs a mobile number with a code for user/bindmobile/ over POST.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class BindMobileRequest extends ApiRequest{
    public String mobile;
    public String code;

    public BindMobileRequest() {
        super("user/bindmobile/", "POST");
    }
}
