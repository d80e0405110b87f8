/*
 * Bundles several users into one call to game/batch_help_user_apply_game/ with game id, password,
 * payment id and squad id; no method string is given to the superclass.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class BatchHelpApplyGameRequest extends ApiRequest{
    public String gameid;
    public String users;
    public String password;
    public String pay_info_id;  //"0"
    public String squadid;

    public BatchHelpApplyGameRequest() {
        super("game/batch_help_user_apply_game/");
    }
}
