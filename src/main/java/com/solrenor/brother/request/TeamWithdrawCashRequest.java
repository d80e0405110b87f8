/*
 * Withdraws cash from a team through team/team_withdraw_cash/, given the amount and a bank id.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/** 球队提现 */
public class TeamWithdrawCashRequest extends ApiRequest {
	public TeamWithdrawCashRequest() {
		super("team/team_withdraw_cash/");
	}

	public int teamid;
	public int money;
	public String bankid;

}
