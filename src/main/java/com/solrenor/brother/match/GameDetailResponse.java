/*
 * Gathers one game's data in a single BaseResponse: game and group info, court count and state,
 * group line-ups, score data in two shapes, the gamble player order, ad strings keyed by name, and
 * the first scored court and hole.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.GameInfo;
import com.solrenor.brother.model.GroupInfo;
import com.solrenor.brother.model.Hole;
import com.solrenor.brother.model.PlayerSlots;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class GameDetailResponse extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 6407224867137556705L;
	public GameInfo gameinfo;
	public ArrayList<GroupInfo> groupinfo;
	public int court_num; // 洞口数
	public int gamestate;
	public ArrayList<ArrayList<String>> group_squad;
	/**
	 * Elements are plain Object, so readers must check or cast each one themselves.
	 */
	public ArrayList<Object> score_detail;
	public ArrayList<PlayerSlots> score_complex;

	public ArrayList<Hole> gamble_player_order;
	public HashMap<String, String> game_ads;

	public FirstScoreHole first_score_hole;

	/**
	 * Non-static inner class, so each instance needs an enclosing GameDetailResponse to be
	 * created.
	 */
	public class FirstScoreHole {
		public int first_court;
		public int first_hole;
	}
}
