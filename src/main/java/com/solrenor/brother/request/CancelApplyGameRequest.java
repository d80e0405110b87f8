/*
 * Names a game id and a numeric user id for game/cancel_apply_game/, with no method string passed
 * up.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class CancelApplyGameRequest extends ApiRequest{
    public String gameid;
    public int userid;
    public CancelApplyGameRequest() {
        super("game/cancel_apply_game/");
    }
}
