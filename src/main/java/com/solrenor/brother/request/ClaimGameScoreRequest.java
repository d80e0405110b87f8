/*
 * Sends a game id and a numeric user id to game/claim_game_score/, passing no method string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class ClaimGameScoreRequest extends ApiRequest{
    public String gameid;
    public int userid;
    public ClaimGameScoreRequest() {
        super("game/claim_game_score/");
    }
}
