/*
 * Fetches fund announcement information from jianghu/get_jianghu_project/. It sends no parameters
 * of its own.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/** 获取基金公布信息请求对象 */
public class JianghuProjectRequest extends ApiRequest
{
	public JianghuProjectRequest()
	{
		super("jianghu/get_jianghu_project/");
	}
}
