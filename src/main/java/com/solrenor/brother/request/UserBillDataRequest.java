package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/** 我的账单数据请求 */
public class UserBillDataRequest extends ApiRequest
{
	/**
	 * Query time range type; the field is sent with the other filters below.
	 */
	public int query_time_type;;
	/** 0:已经结算完成,1:尚未结算 */
	public int show_type;
	/** 	idx (int): 页码。第几页，从零开始计算
		size (int): 每页有几条记录，默认是十条
		order (int): 分页排序的方式（1 - 开始时间正序, 2 - 开始时间倒序，3 - 编辑时间正序, 4 - 编辑时间倒序）
		query_start_time (string): 查询起始日期(格式：YYYY-MM-DD)*/
	public int idx, size, order;
	public String query_start_time;

	public UserBillDataRequest()
	{
		super("golf_bill/get_user_bill_data/", "POST");
	}

}
