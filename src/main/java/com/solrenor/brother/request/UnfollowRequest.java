/*
 * POST to user/unfollow/ that unfollows the user whose id is fuid.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/** 取消关注 */
public class UnfollowRequest extends ApiRequest
{
	public UnfollowRequest()
	{
		super("user/unfollow/", "POST");
	}

	public int fuid;
}
