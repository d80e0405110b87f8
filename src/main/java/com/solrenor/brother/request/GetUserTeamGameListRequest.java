/*
 * Pages team/user_team_game_list/ using int idx and size, both 0 until set.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetUserTeamGameListRequest extends ApiRequest {
    public int idx;
    public int size;

    public GetUserTeamGameListRequest() {
        super("team/user_team_game_list/");
    }
}
