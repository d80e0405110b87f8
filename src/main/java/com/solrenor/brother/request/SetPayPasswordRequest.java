/*
 * A POST to consumption/user_set_pay_password/ carrying the password as a plain string field.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class SetPayPasswordRequest extends ApiRequest {
	public String password;
	
	public SetPayPasswordRequest() {
		super("consumption/user_set_pay_password/", "POST");
	}

}
