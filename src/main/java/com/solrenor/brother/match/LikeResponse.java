/*
 * A BaseResponse subclass carrying an int like value and an op string naming the target kind.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class LikeResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	public int like;
	public String op; // 群，洞
	

}
