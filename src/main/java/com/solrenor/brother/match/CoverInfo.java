/*
 * Carries a single cover string beyond BaseResponse.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class CoverInfo extends BaseResponse {

	public String cover;      //             封面
	
}
