/*
 * Sends a numeric team id and skipper to team/set_team_leader/, passing no method string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class SetTeamLeaderRequest extends ApiRequest{
    public int teamid;
    public int skipper;

    public SetTeamLeaderRequest() {
        super("team/set_team_leader/");
    }
}
