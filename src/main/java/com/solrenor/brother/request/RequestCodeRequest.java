/*
 * POST to user/reqcode/ that requests a verification code for the account name.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/** 请求验证码 */
public class RequestCodeRequest extends ApiRequest
{
	public RequestCodeRequest()
	{
		super("user/reqcode/", "POST");
	}

	public String name;
}
