/*
 * Pages through a team's cash withdrawal log from team/team_account_cash_withdrawal_log/, filtered
 * by status.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class TeamWithdrawLogRequest extends ApiRequest {
    public TeamWithdrawLogRequest() {
        super("team/team_account_cash_withdrawal_log/");
    }

    public int idx, size, teamid;
    public String status;
}
