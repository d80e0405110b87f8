package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class UserIdResponse extends BaseResponse {
	public int userid;
}
