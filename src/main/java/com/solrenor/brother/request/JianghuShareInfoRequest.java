/*
 * A request to jianghu/get_share_info/ with no fields, using the one-argument ApiRequest
 * constructor.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class JianghuShareInfoRequest extends ApiRequest {
    public JianghuShareInfoRequest() {
        super("jianghu/get_share_info/");
    }
}
