package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/** 列出球场 */
public class ListCourseRequest extends ApiRequest
{
	public ListCourseRequest()
	{
		super("cloud/list_course/");
	}

	/** idx:页码；size:每页多少条数据 */
	public int idx, size;
	/** 省份 id、搜索、渠道 id, 预定日期 */
	public String pid, search, channelid, date_str;

	/** 查询时间时间*/
	public String ttime;

}
