/*
 * POST to consumption/verificationUserPayPassword/ that checks the user's payment password.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/**
 * 支付密码校验
 */
public class VerifyPayPasswordRequest extends ApiRequest
{

	public String password;

	public VerifyPayPasswordRequest()
	{
		super("consumption/verificationUserPayPassword/", "POST");
	}

}
