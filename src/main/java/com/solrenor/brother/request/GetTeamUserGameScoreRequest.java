/*
 * Pages team/get_user_game_score/ for a numeric user id with idx and size.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetTeamUserGameScoreRequest extends ApiRequest{
    public int userid;
    public int idx;
    public int size;

    public GetTeamUserGameScoreRequest() {
        super("team/get_user_game_score/");
    }
}
