/*
 * POST to golf_bill/artificial_adjustment_golf_bill/ that manually adjusts a settlement bill,
 * given users, a course id and pre_starttime.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/** 人工调整结算账单 */
public class ArtificialAdjustmentRequest extends ApiRequest
{
	public String users;
	public String courseid;
	public String pre_starttime;
	
	public ArtificialAdjustmentRequest()
	{
		super("golf_bill/artificial_adjustment_golf_bill/","POST");
	}

}
