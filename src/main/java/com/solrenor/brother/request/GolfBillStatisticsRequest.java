/*
 * POST to golf_bill/golf_bill_statistics/ that pages through bill statistics entries. Results are
 * filtered by a time period, a classification type and a numeric query_course value.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/** 重构列表页分页统计条目 */
public class GolfBillStatisticsRequest extends ApiRequest
{

	public GolfBillStatisticsRequest()
	{
		super("golf_bill/golf_bill_statistics/", "POST");
	}

	/** 页码。第几页，从零开始计算 */
	public int idx;
	/** 每页有几条记录，默认是十条 */
	public int size;
	/** 查询期间（0-一周内；1-一个月内；2-一年内） */
	public String query_time;
	/** 分类查询类型（0：全部；1：球场；2：时间；3：奖项；4：好友） */
	public int query_classification;
	/** 待查询的球场、时间、奖项、好友，若无数据，则为空 */
	public int query_course;

}
