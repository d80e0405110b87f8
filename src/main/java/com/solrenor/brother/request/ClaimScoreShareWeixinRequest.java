/*
 * Sends a game id and a user id, both strings here, to game/claim_score_share_weixin/ without a
 * method string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class ClaimScoreShareWeixinRequest extends ApiRequest {
    public String gameid;
    public String userid;

    public ClaimScoreShareWeixinRequest() {
        super("game/claim_score_share_weixin/");
    }
}
