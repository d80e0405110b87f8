/*
 * Sends a game id and a user id string to game/get_game_user_info/, passing no method string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetGameUserInfoRequest extends ApiRequest{
    public String gameid;
    public String userid;   //没有传入值即获取当前用户比赛分数信息

    public GetGameUserInfoRequest() {
        super("game/get_game_user_info/");
    }
}
