/*
 * Carries a team id and a message text to team/apply_join_team/ via POST.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class ApplyJoinTeamRequest extends ApiRequest{
    public String teamid;
    public String msg;

    public ApplyJoinTeamRequest() {
        super("team/apply_join_team/", "POST");
    }
}
