/*
 * POST to user/register/ that creates an account from a name, password, code and nickname.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class RegisterRequest extends ApiRequest
{
	public String name;
	public String password;
	public String code;
	public String nickname;

	public RegisterRequest()
	{
		super("user/register/", "POST");
	}
}
