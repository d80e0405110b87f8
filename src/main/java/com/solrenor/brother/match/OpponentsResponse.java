/*
 * A BaseResponse subclass pairing opponents_list, a list of UserRecord entries, with one
 * MoneySummaryQuery summary in user_bill_summary_info.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.MoneySummaryQuery;
import com.solrenor.brother.model.UserRecord;
import java.util.ArrayList;

public class OpponentsResponse extends BaseResponse {
	public ArrayList<UserRecord> opponents_list;

	public MoneySummaryQuery user_bill_summary_info;

}
