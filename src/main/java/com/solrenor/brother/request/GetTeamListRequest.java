/*
 * A request to team/get_team_list/ for the given int userid.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetTeamListRequest extends ApiRequest {
  public GetTeamListRequest() {
    super("team/get_team_list/");
  }

  public int userid;
}
