/*
 * A POST to user/unbindmobile/ carrying string id and mobile fields.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class UnbindMobileRequest extends ApiRequest {
	public String id;
	public String mobile;
	
	public UnbindMobileRequest() {
		super("user/unbindmobile/", "POST");
	}

}
