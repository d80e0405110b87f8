/*
 * Holds a List of RankEntry items as top_list, which is null until assigned.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.RankEntry;
import java.util.List;

public class RankResponse2 extends BaseResponse {
	private static final long serialVersionUID = 1L;
	public List<RankEntry> top_list;
}
