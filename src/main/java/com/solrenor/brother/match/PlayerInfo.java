package com.solrenor.brother.match;

/**
 * Plain holder of one player's nicknames, phone, handicap, rank, gender and cover, all as strings;
 * VsResponse carries one.
 */
public class PlayerInfo {
	public String team_user_nickname;
	public String team_user_phone;
	public String nickname;
	public String handicap;
	public String rank;
	public String gender;
	public String cover;
}
