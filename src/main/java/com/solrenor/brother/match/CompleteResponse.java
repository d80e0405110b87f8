/*
 * A BaseResponse subclass whose only added field is the int isComplete.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class CompleteResponse extends BaseResponse {
	public int isComplete;
}
