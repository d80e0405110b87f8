/*
 * Updates one player's pay and check-in state in a game through
 * game/change_player_checkin_pay_status/ over POST, carrying two int status codes, an amount
 * string, a remark, and the player's user id, mobile and real name.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class ChangePlayerPayStatusRequest extends ApiRequest {
    public String gameid;
    public int pay_status;
    public int checkin_status;
    public String amount_of_money;
    public String remark;
    public int userid;
    public String mobile;
    public String realname;

    public ChangePlayerPayStatusRequest() {
        super("game/change_player_checkin_pay_status/", "POST");
    }
}
