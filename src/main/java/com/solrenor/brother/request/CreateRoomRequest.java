/*
 * POST to guessing_competition/create_room/ that creates a named guessing room for a game and a
 * group.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class CreateRoomRequest extends ApiRequest {

	public String gameid, groupid, name;
	public int is_allow_group_user_enter;// 是否允许小组以外的用户入驻（1：是；0：否）

	public CreateRoomRequest() {
		super("guessing_competition/create_room/", "POST");
	}

}
