/*
 * A BaseResponse subclass whose only added field, vs, is a list of GambleSummaryEntry items.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.GambleSummaryEntry;
import java.util.ArrayList;

public class GroupVsResponse extends BaseResponse {
	public ArrayList<GambleSummaryEntry> vs;
}
