/*
 * POST to post/delete/ that removes the post identified by id.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/** 删除帖子 */
public class DeletePostRequest extends ApiRequest
{
	public DeletePostRequest()
	{
		super("post/delete/", "POST");
	}

	public String id;
}
