/*
 * Sends one game id to game/check_game_and_holescore_is_complete/ with no extra fields and no
 * method string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class CheckGameScoreCompleteRequest extends ApiRequest {
    public String gameid;

    public CheckGameScoreCompleteRequest() {
        super("game/check_game_and_holescore_is_complete/");
    }
}
