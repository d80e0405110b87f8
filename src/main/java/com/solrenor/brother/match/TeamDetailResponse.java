/*
 * A BaseResponse subclass whose only added field wraps a TeamDetail under team_info.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class TeamDetailResponse extends BaseResponse {
	public TeamDetail team_info;
}
