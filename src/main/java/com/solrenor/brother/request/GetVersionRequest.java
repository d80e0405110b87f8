/*
 * Has no fields and binds only user/version/.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetVersionRequest extends ApiRequest{
    public GetVersionRequest() {
        super("user/version/");
    }
}
