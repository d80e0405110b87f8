/*
 * A BaseResponse subclass whose vs field is a single PlayerInfo, not a list.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class VsResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;
	public PlayerInfo vs;
	
}
