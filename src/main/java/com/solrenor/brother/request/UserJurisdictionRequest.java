/*
 * Fetches the user's popup link from user/get_user_jurisdiction/, selected by query_type.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/**
 * 用户弹出连接
 */
public class UserJurisdictionRequest extends ApiRequest
{

	public UserJurisdictionRequest()
	{
		super("user/get_user_jurisdiction/");
	}

	public String query_type;
}
