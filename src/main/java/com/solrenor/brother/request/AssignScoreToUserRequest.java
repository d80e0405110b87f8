/*
 * Targets game/assign_score_to_user/ via POST with a game id, a numeric user id, and nickname and
 * mobile strings.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class AssignScoreToUserRequest extends ApiRequest{
    public String gameid;
    public int userid;
    public String nickname; //userid != 0 时空，userid == 0 时非空含手机号
    public String mobile;

    public AssignScoreToUserRequest() {
        super("game/assign_score_to_user/", "POST");
    }
}
