/*
 * Fills a help-apply call to game/help_user_apply_game/ over POST with game, contact, squad,
 * password, payment and applicant data; HelpApplyGameRequest uses the same path and method with
 * only phone and nickname.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class HelpApplyGameDetailRequest extends ApiRequest{

    public String gameid;           //比赛id
    public String nickname;         //昵称
    public String phone;             //手机号
    public String gender;           //0:空，1:男，2:女
    public String squadid;          //报名比赛的组别
    public String password;         //报名密码
    public String pay_info_id;
    public String applyers;         //参赛人信息
    public HelpApplyGameDetailRequest() {
        super("game/help_user_apply_game/", "POST");
    }
}
