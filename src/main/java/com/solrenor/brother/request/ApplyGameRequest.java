/*
 * Collects a player's entry for game/apply_game/ over POST: game id, squad, gender, nickname,
 * contact, password and payment id, with userid as the only int field.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class ApplyGameRequest extends ApiRequest{
    public String gameid;
    public String gender;
    public String nickname;
    public String squadid;  //gameid-groupid
    public int userid;
    public String password;
    public String pay_info_id;
    public String mobile;

    public ApplyGameRequest() {
        super("game/apply_game/", "POST");
    }
}
