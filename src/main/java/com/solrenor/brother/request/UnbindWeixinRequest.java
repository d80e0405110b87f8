/*
 * A POST to user/unbindweixin/ carrying string id and nickname fields.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class UnbindWeixinRequest extends ApiRequest {
	public String id;
	public String nickname;
	
	public UnbindWeixinRequest() {
		super("user/unbindweixin/", "POST");
	}

}
