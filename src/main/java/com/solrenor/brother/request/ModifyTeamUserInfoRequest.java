/*
 * Changes a member's team nickname and phone through team/modify_team_user_info/ over POST, keyed
 * by int userid and teamid.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class ModifyTeamUserInfoRequest extends ApiRequest {

    public int userid;
    public int teamid;
    public String team_user_nickname;
    public String team_user_phone;

    public ModifyTeamUserInfoRequest() {
        super("team/modify_team_user_info/", "POST");
    }
}
