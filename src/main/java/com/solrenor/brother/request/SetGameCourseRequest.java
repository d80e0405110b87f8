/*
 * POST to game/set_game_court/ that sets a game's course information from court_info.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class SetGameCourseRequest extends ApiRequest {

	public SetGameCourseRequest() {
		super("game/set_game_court/", "POST");
	}

	public String gameid, court_info;
}
