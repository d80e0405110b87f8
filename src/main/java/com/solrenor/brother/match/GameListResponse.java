/*
 * Holds keyed game lists together with a top ad map, in-list ads and one booking entrance picture
 * string.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.AdInfo;
import com.solrenor.brother.model.KeyedList;
import java.util.ArrayList;
import java.util.HashMap;

public class GameListResponse extends BaseResponse {
	public ArrayList<KeyedList> games;
	public HashMap<String, String> top_ads;
	public ArrayList<AdInfo> in_game_ads;
	public String booking_entrance_pic;
}
