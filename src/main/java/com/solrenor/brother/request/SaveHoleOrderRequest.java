/*
 * POST to gamble/saveholeorder/ that saves the hole order for a game's group.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class SaveHoleOrderRequest extends ApiRequest {

	public String gameid, groupid, holeorder;

	public SaveHoleOrderRequest() {
		super("gamble/saveholeorder/", "POST");
	}

}
