/*
 * POST to user/group/ that sends a set of ids as one string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class UserGroupRequest extends ApiRequest
{
	public UserGroupRequest()
	{
		super("user/group/", "POST");
	}

	public String ids;
}
