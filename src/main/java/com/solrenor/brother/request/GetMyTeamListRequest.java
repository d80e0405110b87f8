/*
 * Has no fields; binds game/get_my_team_list/ with the GET method.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetMyTeamListRequest extends ApiRequest {
    public GetMyTeamListRequest() {
        super("game/get_my_team_list/", "GET");
    }
}
