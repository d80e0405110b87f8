/*
 * Reports a permission flag as an int, together with a tip and a purchase link.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class JurisdictionResponse extends BaseResponse {
    public int is_have_jurisdiction;        //  是否有权限
    public String tips;                     //  提示消息
    public String purchase_url;                     //  购买跳转
}
