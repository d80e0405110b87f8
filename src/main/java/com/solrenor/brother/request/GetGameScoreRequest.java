/*
 * Sends a game id and a group id to game/get_game_score/ without a method string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetGameScoreRequest extends ApiRequest {
    public String gameid;
    public String groupid;

    public GetGameScoreRequest() {
        super("game/get_game_score/");
    }
}
