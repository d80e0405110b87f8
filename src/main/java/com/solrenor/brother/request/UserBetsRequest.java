/*
 * POST to guessing_competition/user_bets/ that places a bet on the competition id, with bets_type
 * and bets_num.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class UserBetsRequest extends ApiRequest {

	public String id;
	public int bets_type, bets_num;

	public UserBetsRequest() {
		super("guessing_competition/user_bets/", "POST");
	}
}
