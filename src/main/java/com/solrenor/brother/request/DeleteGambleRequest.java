/*
 * A POST to gamble/deletegamble/ naming the gamble by gambleid and its batch by batchid, both
 * strings.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class DeleteGambleRequest extends ApiRequest {
	public String batchid;
	public String gambleid;
	
	public DeleteGambleRequest() {
		super("gamble/deletegamble/", "POST");
	}

}
