/*
 * A request to team/team_account_income_log/ for one teamid, with idx and size as int fields.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class TeamAccountIncomeLogRequest extends ApiRequest {

    public TeamAccountIncomeLogRequest() {
        super("team/team_account_income_log/");
    }
    public int teamid;
    public int idx;
    public int size;

}
