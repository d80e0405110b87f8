/*
 * Sends a single game id to game/cancel_game/ with POST.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class CancelGameRequest extends ApiRequest{
    public String gameid;

    public CancelGameRequest() {
        super("game/cancel_game/", "POST");
    }
}
