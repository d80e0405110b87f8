/*
 * Sends a game's netholes value to game/save_game_net_hole/ to save its current hole.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/**
 * 保存当前球洞
 */
public class SaveNetHoleRequest extends ApiRequest
{
	public SaveNetHoleRequest()
	{
		super("game/save_game_net_hole/");
	}

	public String gameid;
	public String netholes;
}
