/*
 * A request to team/team_account/ that names the team by int teamid.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class TeamAccountRequest extends ApiRequest {
    public TeamAccountRequest(){
        super("team/team_account/");
    }
    public int teamid;
}
