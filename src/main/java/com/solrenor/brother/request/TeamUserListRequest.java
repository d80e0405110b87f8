/*
 * A request to team/get_team_user_list/ carrying an int teamid and an order string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class TeamUserListRequest extends ApiRequest {
  public TeamUserListRequest() {
    super("team/get_team_user_list/");
  }

  public int teamid;
  public String order;
}
