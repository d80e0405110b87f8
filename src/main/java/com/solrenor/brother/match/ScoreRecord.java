/*
 * One score entry for a player on a hole: ids, penalty, gross, push, sand ball and direction, the
 * gamble player order, an upload flag and a separate _id.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.model.Hole;
import java.util.ArrayList;

public class ScoreRecord {
	public int id;
	public int penalty;
	public int holeid;
	public int courtno;
	public int userid;
	public String players;
	public int gross;
	public String gameid;
	public String groupid;
	public int push;
	public int sandball;
	public String direction;

	public ArrayList<Hole> gamble_player_order;

	public int updated; // 1表示上传成功，0表示未上传
	public int _id;

	/**
	 * Named values for updated: UPDATE_NOT is 0 and UPDATE_SUCCESS is 1.
	 */
	public static final int UPDATE_NOT = 0;
	public static final int UPDATE_SUCCESS = 1;

	/**
	 * Prints id, players, gross, gameid, groupid, push, sandball and direction with their values.
	 */
	@Override
	public String toString() {
		return "id = " + id + " penalty = " + " holeid = " + " courtno = "
				+ " userid = " + " players = " + players + " gross = " + gross
				+ " gameid = " + gameid + " groupid = " + groupid + " push = "
				+ push + " sandball = " + sandball + " direction = "
				+ direction;
	}
}
