/*
 * Asks game/check_user_assign_claim_jurisdiction/ about a game id and a numeric user id, with no
 * method string passed up.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class CheckClaimJurisdictionRequest extends ApiRequest{
    public String gameid;
    public int userid;

    public CheckClaimJurisdictionRequest() {
        super("game/check_user_assign_claim_jurisdiction/");
    }
}
