/*
 * A request to game/endgame_and_confirm_score/ carrying gameid and groupid strings, with the
 * method left to ApiRequest.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class EndGameConfirmScoreRequest extends ApiRequest {
	public String gameid;
	public String groupid;
	
	public EndGameConfirmScoreRequest() {
		super("game/endgame_and_confirm_score/");
	}
	
}
