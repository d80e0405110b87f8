/*
 * A BaseResponse subclass holding two Friend lists, ordinary members and admins.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.Friend;
import java.util.ArrayList;

public class TeamMembersResponse extends BaseResponse {

	/**
	 * Both lists start empty rather than null, so they can be iterated before anything fills them.
	 */
	public ArrayList<Friend> team_user_list = new ArrayList<Friend>();
	public ArrayList<Friend> team_admin_list = new ArrayList<Friend>();
}
