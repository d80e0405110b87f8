/*
 * Sends game id, user id and target id strings to game/handle_claim_request/, with no method
 * string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class HandleClaimRequest extends ApiRequest{
    public String gameid;
    public String userid;
    public String targetid;

    public HandleClaimRequest() {
        super("game/handle_claim_request/");
    }
}
