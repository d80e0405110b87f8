/*
 * Saves a game's group users through game/save_game_group_user/, along with a group squad mode and
 * the players string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class SaveGroupUserRequest extends ApiRequest {

	public String gameid, group_squad_mode;;
	public String players;//"uid1:7,uid2:8,uid3:10"  用户id：打开几个球洞

	public SaveGroupUserRequest() {
		super("game/save_game_group_user/");
	}
}
