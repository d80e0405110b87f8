/*
 * Rejects a user's request to join a team through team/reject_join_team, by team id and user id.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class RejectJoinTeamRequest extends ApiRequest {
    public RejectJoinTeamRequest(){
        super("team/reject_join_team");
    }

    public int teamid;
    public int userid;
}
