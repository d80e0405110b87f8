/*
 * A POST to game/get_help_user_apply/ whose only field is the gameid string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetHelpUserApplyRequest extends ApiRequest {
    public String gameid;

    public GetHelpUserApplyRequest() {
        super("game/get_help_user_apply/", "POST");
    }
}
