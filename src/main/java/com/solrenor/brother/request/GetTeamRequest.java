/*
 * A request to team/get_team/ that names the team by int teamid.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetTeamRequest extends ApiRequest {
  public GetTeamRequest() {
    super("team/get_team/");
  }

  public int teamid;
}
