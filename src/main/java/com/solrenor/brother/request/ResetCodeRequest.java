/*
 * POST to user/resetcode/ that sends the account name in the name field.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class ResetCodeRequest extends ApiRequest
{
	public ResetCodeRequest()
	{
		super("user/resetcode/", "POST");
	}

	public String name;
}
