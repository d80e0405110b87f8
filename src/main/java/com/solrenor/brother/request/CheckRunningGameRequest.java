/*
 * Has no fields; it only binds the game/check_running_game/ path.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class CheckRunningGameRequest extends ApiRequest{
    public CheckRunningGameRequest() {
        super("game/check_running_game/");
    }
}
