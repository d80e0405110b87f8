/*
 * POST to gamble/setfirsthole/ that sets the first hole index for a game's group.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class SetFirstHoleRequest extends ApiRequest {

	public SetFirstHoleRequest() {
		super("gamble/setfirsthole/", "POST");
	}

	public String gameid, groupid, firstholeindex;
}
