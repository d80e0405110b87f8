/*
 * Sends one game id to game/game_income_detailed/ with no method string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetGameIncomeDetailRequest extends ApiRequest{
    public String gameid;

    public GetGameIncomeDetailRequest() {
        super("game/game_income_detailed/");
    }
}
