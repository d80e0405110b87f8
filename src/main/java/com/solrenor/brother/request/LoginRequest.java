/*
 * POST to user/login/ that logs a user in with an account name and password.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/**
 * 用户登录
 */
public class LoginRequest extends ApiRequest
{
	public LoginRequest()
	{
		super("user/login/", "POST");
	}

	public String name;
	public String password;

}
