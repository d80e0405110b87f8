/*
 * Pages through user/get_my_account_log/ with a numeric type plus idx and size, all ints that
 * start at 0.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetAccountLogRequest extends ApiRequest{
    public int type;
    public int idx;
    public int size;

    public GetAccountLogRequest() {
        super("user/get_my_account_log/");
    }
}
