/*
 * Sends game id, users, password and payment id to game/supplement_apply_pay/ over POST.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class SupplementApplyPayRequest extends ApiRequest {
    public String gameid;
    public String users;
    public String password;
    public String pay_info_id;

    public SupplementApplyPayRequest() {
        super("game/supplement_apply_pay/", "POST");
    }
}
