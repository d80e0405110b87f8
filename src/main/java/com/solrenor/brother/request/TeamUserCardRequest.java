/*
 * A request to team/get_team_user_card/ identified by int teamid and userid.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class TeamUserCardRequest extends ApiRequest {
  public TeamUserCardRequest() {
    super("team/get_team_user_card/");
  }

  public int teamid;
  public int userid;
}
