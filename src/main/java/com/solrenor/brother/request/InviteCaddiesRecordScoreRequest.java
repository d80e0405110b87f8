/*
 * A request to game/invite_caddies_record_score/ carrying gameid, groupid and a caddies string,
 * with the method left to ApiRequest.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class InviteCaddiesRecordScoreRequest extends ApiRequest {
	public String gameid;
	public String groupid;
	public String caddies;
	
	public InviteCaddiesRecordScoreRequest() {
		super("game/invite_caddies_record_score/");
	}
	
}
