/*
 * A BaseResponse subclass adding one int userid and a fixed serialVersionUID.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class UserIdResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	public int userid;
}
