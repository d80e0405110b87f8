/*
 * A BaseResponse subclass carrying a list of GameSummary entries in data and an overall money
 * total held as a string.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.GameSummary;
import java.util.ArrayList;

public class BillListResponse extends BaseResponse {
	public ArrayList<GameSummary> data;
	public String query_summary_money; // 总账，正为收入，负为支出

}
