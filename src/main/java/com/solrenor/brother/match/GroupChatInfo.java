/*
 * A BaseResponse subclass tying groupchatid to game, group and team ids and a cover; gameid and
 * groupid are strings while teamid and groupchatid are ints.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class GroupChatInfo extends BaseResponse {
	private static final long serialVersionUID = 1L;
	public String gameid;
	public String groupid;
	public int teamid;
	public String cover;
	public int groupchatid;
}
