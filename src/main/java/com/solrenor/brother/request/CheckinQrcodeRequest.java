/*
 * Targets game/weixin_checkin_qrcode/ with one gameid string, using the one-argument ApiRequest
 * constructor.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/**
 * 获取签到二维码
 */
public class CheckinQrcodeRequest extends ApiRequest {
    public String gameid;
    public CheckinQrcodeRequest() {
        super("game/weixin_checkin_qrcode/");
    }
}
