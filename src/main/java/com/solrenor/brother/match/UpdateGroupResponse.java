/*
 * Adds only a version id and no data fields.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class UpdateGroupResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
}
