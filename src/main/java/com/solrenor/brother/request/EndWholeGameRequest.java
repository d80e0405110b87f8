/*
 * Sends a single game id to game/end_whole_game/, with no method string given.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class EndWholeGameRequest extends ApiRequest{
    public String gameid;

    public EndWholeGameRequest() {
        super("game/end_whole_game/");
    }
}
