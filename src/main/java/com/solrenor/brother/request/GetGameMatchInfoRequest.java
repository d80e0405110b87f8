/*
 * Has no fields and binds only user/get_game_match_info/.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetGameMatchInfoRequest extends ApiRequest{
    public GetGameMatchInfoRequest() {
        super("user/get_game_match_info/");
    }
}
