/*
 * A BaseResponse subclass adding only a cover string, the same single field CoverResponse
 * declares.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class CourseCoverResponse extends BaseResponse {
	public String cover;

}
