/*
 * A POST to gamble/batchadd/ whose four string fields carry a batch id, base unit, base rule and
 * the gambles.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GambleBatchAddRequest extends ApiRequest {
	public String batchid;
	public String baseunit;
	public String baserule;
	public String gambles;
	
	public GambleBatchAddRequest() {
		super("gamble/batchadd/", "POST");
	}

}
