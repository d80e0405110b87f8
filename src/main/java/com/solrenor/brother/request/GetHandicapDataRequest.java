/*
 * Sends a numeric user id to game/get_handicap_data/, with no method string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetHandicapDataRequest extends ApiRequest{
    public int userid;
    public GetHandicapDataRequest() {
        super("game/get_handicap_data/");
    }
}
