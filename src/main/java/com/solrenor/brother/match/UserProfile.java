/*
 * A BaseResponse subclass with uid, nickname, cover, email, mobile and int gender, type and status
 * codes; unlike UserInfoResponse it has no id field.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class UserProfile extends BaseResponse {

	private static final long serialVersionUID = 1L;
	public int uid;
	public String nickname;
	public String cover;
	public String email;
	public String mobile;
	public int gender;
	public int type;
	public int status;

}
