/*
 * Pairs a game id with a numeric gamestate for game/change_game_state/ over POST.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class ChangeGameStateRequest extends ApiRequest{
    public String gameid;
    public int gamestate;
    public ChangeGameStateRequest() {
        super("game/change_game_state/", "POST");
    }
}
