/*
 * A BaseResponse subclass with no members of its own, so it carries only what BaseResponse
 * declares.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class ExtraEmptyResponse extends BaseResponse {
}
