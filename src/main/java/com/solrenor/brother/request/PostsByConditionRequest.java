/*
 * POST to post/get_posts_by_condition/ that fetches a page of posts of one kind, filtered by
 * course id and tags.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/** 圈子帖子 */
public class PostsByConditionRequest extends ApiRequest
{
	/** 分页标志 */
	public int idx, size;

	/** 帖子种类 0：资讯；1：社区*/
	public int stype;
	public String courseid, tags;

	public PostsByConditionRequest()
	{
		super("post/get_posts_by_condition/", "POST");
	}
}
