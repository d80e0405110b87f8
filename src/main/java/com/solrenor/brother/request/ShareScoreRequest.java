/*
 * Sends a game id and a type code to game/share_score/ over POST.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/**
 * 分享成绩到微信，微信回调后记录
 */
public class ShareScoreRequest extends ApiRequest{

    public String gameid;

    public String type;     //all_course 全场数据  one_course单场数据

    public ShareScoreRequest() {
        super("game/share_score/", "POST");
    }
}
