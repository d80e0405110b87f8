/*
 * POST to user/password/ that changes the password, sending both the old and new values.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class ChangePasswordRequest extends ApiRequest
{

	public ChangePasswordRequest()
	{
		super("user/password/", "POST");
	}

	public String newpwd;
	public String oldpwd;

}
