/*
 * A BaseResponse subclass of four int flags: user in game, user in group, user is creator, and
 * game running.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class GameStatusResponse extends BaseResponse {
	public int user_is_in_game;
	public int user_is_in_group;
	public int user_is_creator;
	public int game_is_running;
	
}
