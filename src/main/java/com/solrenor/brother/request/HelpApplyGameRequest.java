/*
 * Shares game/help_user_apply_game/ and POST with HelpApplyGameDetailRequest but carries only
 * phone and nickname.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class HelpApplyGameRequest extends ApiRequest {
    public String phone;
    public String nickname;

    public HelpApplyGameRequest() {
        super("game/help_user_apply_game/", "POST");
    }
}
