/*
 * Collects one game's info, squads, groups, creator and team, plus a player count and a teams
 * string.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.GameInfo;
import com.solrenor.brother.model.GroupInfo;
import com.solrenor.brother.model.Squad;
import com.solrenor.brother.model.TeamInfo;
import com.solrenor.brother.model.UserProfile;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Has the same simple name as model.GameDetail, which GameInfoResponse uses instead; this class
 * lives in the match package.
 */
public class GameDetail extends BaseResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public String in_teams_str;

    public int player_num;

    public GameInfo game_info;
    public ArrayList<Squad> squad_info;
    public ArrayList<GroupInfo> group_info;
    public UserProfile creator_info;
    public TeamInfo team_info;

}
