/*
 * A BaseResponse subclass holding mobile, id_number, realname and bareheaded_cover strings.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class RealnameInfo extends BaseResponse {
	public String mobile;
	public String id_number;
	public String realname;
	public String bareheaded_cover;
}
