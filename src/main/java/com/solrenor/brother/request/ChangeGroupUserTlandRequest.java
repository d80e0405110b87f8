/*
 * Sends a game id, group id, attender_tland value and first recorded hole index to
 * game/change_game_group_user_tland/; the last two fields also appear on StartGameRequest.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/**
 * 修改组共打区域
 */
public class ChangeGroupUserTlandRequest extends ApiRequest {
    public String gameid;
    public String groupid;
    public String attender_tland;
    public String first_record_hole_index;

    public ChangeGroupUserTlandRequest() {
        super("game/change_game_group_user_tland/");
    }
}
