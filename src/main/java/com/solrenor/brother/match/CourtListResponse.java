/*
 * Holds a List of CourtInfo entries, which is null until assigned.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.CourtInfo;
import java.util.List;

public class CourtListResponse extends BaseResponse {
	public List<CourtInfo> courts;
}
