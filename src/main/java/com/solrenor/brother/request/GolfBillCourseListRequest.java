/*
 * POST to golf_bill/list_course/ that lists golf bill courses page by page, with a search text.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/** 高尔夫体系球场列表 */
public class GolfBillCourseListRequest extends ApiRequest
{

	
	public GolfBillCourseListRequest()
	{
		super("golf_bill/list_course/","POST");
	}

	/** idx:页码；size:每页多少条数据 */
	public int idx, size;
	public String search;
	
}
