/*
 * POST to user/modfriend/ that changes the settings for a followed user fuid. It sends pvspost,
 * pvblock, pvrpost and a nickname.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/** 修改关注 */
public class ModFriendRequest extends ApiRequest
{
	public ModFriendRequest()
	{
		super("user/modfriend/", "POST");
	}

	public int fuid;
	public int pvspost;
	public int pvblock;
	public int pvrpost;
	public String nickname;
}
