/*
 * Has no fields and binds only the user/get_my_account_info/ path.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetAccountInfoRequest extends ApiRequest{
    public GetAccountInfoRequest() {
        super("user/get_my_account_info/");
    }
}
