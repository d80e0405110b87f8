/*
 * Sends a numeric team id to game/get_games_by_team/, with no method string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetGamesByTeamRequest extends ApiRequest{
    public int teamid;
    public GetGamesByTeamRequest() {
        super("game/get_games_by_team/");
    }
}
