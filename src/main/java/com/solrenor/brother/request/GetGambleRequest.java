/*
 * A request to gamble/getgamble/ carrying gameid and groupid, with the method left to ApiRequest.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetGambleRequest extends ApiRequest {
	public String gameid;
	public String groupid;
	
	public GetGambleRequest() {
		super("gamble/getgamble/");
	}

}
