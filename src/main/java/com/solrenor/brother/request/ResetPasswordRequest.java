/*
 * Sends a name, a code and a new password to user/findpwd/ with POST.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class ResetPasswordRequest  extends ApiRequest {
    public String name;
    public String code;
    public String newpwd;

    public ResetPasswordRequest() {
        super("user/findpwd/", "POST");
    }
}
