/*
 * A request to jianghu/recharge_activity_img_share/ with no fields, method left to ApiRequest.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class RechargeActivityShareRequest extends ApiRequest {
    public RechargeActivityShareRequest() {
        super("jianghu/recharge_activity_img_share/");
    }
}
