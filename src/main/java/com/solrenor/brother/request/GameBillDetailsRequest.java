/*
 * Fetches bill details from golf_bill/get_game_bill_details/ for either a game or an unsettled
 * group. The field docs say id is queried first.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/**
 * 具体活动账单或者未结算分组账单
 */
public class GameBillDetailsRequest extends ApiRequest
{

	public GameBillDetailsRequest()
	{
		super("golf_bill/get_game_bill_details/");
	}

	/** 如果是真正的活动账单，传活动id, 如果是未结算组，传组id的时候，就以id为第一优先级查询 */
	public String id;
	/** 活动id，以id为第一优先级进行查询 */
	public String gameid;
	/** 未结算组的组id */
	public String groupid;
}
