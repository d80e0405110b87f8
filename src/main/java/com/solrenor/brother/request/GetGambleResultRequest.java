/*
 * Same gameid and groupid fields as GetGambleRequest, but sent as POST to gamble/getgambleresult/.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetGambleResultRequest extends ApiRequest {
	public String gameid;
	public String groupid;

	public GetGambleResultRequest() {
		super("gamble/getgambleresult/", "POST");
	}

}
