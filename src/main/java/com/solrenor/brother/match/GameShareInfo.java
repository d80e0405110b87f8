/*
 * A BaseResponse subclass carrying a list of team picture strings, the game name, a qrcode_cover
 * string and pre_starttime.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import java.util.ArrayList;

public class GameShareInfo extends BaseResponse {
	public ArrayList<String> team_pics;
	public String game_name;
	public String qrcode_cover;
	public String pre_starttime; // 开球时间
}
