/*
 * Exists only as a BaseResponse subtype with nothing added.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class EmptyResponse extends BaseResponse {
	// Empty
}
