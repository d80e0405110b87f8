/*
 * Fetches crowdfunding thank-you page data from jianghu/get_start_project/. It sends no parameters
 * of its own.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/**
 * 众筹致谢界面请求对象
 */
public class StartProjectRequest extends ApiRequest
{
	public StartProjectRequest()
	{
		super("jianghu/get_start_project/");
	}
}
