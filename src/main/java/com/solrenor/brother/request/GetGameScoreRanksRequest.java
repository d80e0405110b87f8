/*
 * Sends one game id to game/game_socre_data_ranks/ with no method string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

// 比赛成绩排名
public class GetGameScoreRanksRequest extends ApiRequest{
    public String gameid;
    public GetGameScoreRanksRequest() {
        super("game/game_socre_data_ranks/");
    }
}
