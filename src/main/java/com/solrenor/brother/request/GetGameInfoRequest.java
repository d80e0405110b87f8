/*
 * Sends one game id to game/get_game_info/ with POST.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetGameInfoRequest extends ApiRequest{
    public String gameid;

    public GetGameInfoRequest() {
        super("game/get_game_info/", "POST");
    }
}
