/*
 * Sends a numeric team id and an admins string to team/set_team_admin/.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class SetTeamAdminRequest extends ApiRequest{
    public int teamid;
    public String admins;

    public SetTeamAdminRequest() {
        super("team/set_team_admin/");
    }
}
