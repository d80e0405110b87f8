/*
 * Sends a team id string to team/share_join_team_html/ with no method string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class ShareJoinTeamHtmlRequest extends ApiRequest{
    public String teamid;

    public ShareJoinTeamHtmlRequest() {
        super("team/share_join_team_html/");
    }
}
