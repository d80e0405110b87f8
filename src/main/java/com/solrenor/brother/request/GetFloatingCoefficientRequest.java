/*
 * Sends a numeric user id to game/get_floating_coefficient_data/, with no method string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetFloatingCoefficientRequest extends ApiRequest{
    public int userid;

    public GetFloatingCoefficientRequest() {
        super("game/get_floating_coefficient_data/");
    }
}
