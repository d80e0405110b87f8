/*
 * Serializable full view of one game: game info, team info, groups, players, squads and creator
 * profile, plus int code sets for format, rule, type, group mode, state and apply mode. The object
 * fields and lists all start as empty instances, so code reading a freshly constructed GameDetail
 * does not meet null there.
 */
package com.solrenor.brother.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GameDetail implements Serializable {

    /**
     * Codes 0 through 6 for the gameformat fields of GameInfo and GameBrief.
     */
    public static final int     GAME_FORMAT_GROSS = 0;               // 个人全杆

    public static final int     GAME_FORMAT_FOURBALL_HOLE    = 1;    // 四人分组赛，比洞数

    public static final int     GAME_FORMAT_SECONDBALL_HOLE   = 2;   // 两人分组赛，比洞数。

    public static final int     GAME_FORMAT_FOURBALL_GROSS   = 3;    // 四人分组赛，比杆数。
    public static final int     GAME_FORMAT_SECONDBALL_GROSS  = 4;   // 两人分组赛，比杆数。

    public static final int     GAME_FORMAT_FOURBALL_BEST_HOLE        = 5; // 四人分组最分赛，比洞数

    public static final int     GAME_FORMAT_FOURBALL_BEST_GROSS        = 6; // 四人分组最分赛，比杆数

    /**
     * Rule codes are not declared in numeric order: default 0, no-touch 1, the big-six rule 2,
     * other 3.
     */
    public static final int     GAME_RULE_DEFAULT  = 0; //默认规则
    public static final int     GAME_RULE_DALIUMANG  = 2;//大六门规则
    public static final int     GAME_RULE_NOTOUCH  = 1;//免触发规则
    public static final int     GAME_RULE_OTHER  = 3;//其他规则
    /**
     * Fixed id, so serialized GameDetail data stays readable only while it is unchanged.
     */
    private static final long serialVersionUID = 1281075657877567479L;
    
    public GameInfo game_info = new GameInfo();
    public TeamInfo team_info = new TeamInfo();
    public ArrayList<GroupInfo> group_info = new ArrayList<GroupInfo>();
    public ArrayList<GroupMember2> player_list = new ArrayList<GroupMember2>();
    public UserProfile creator_info = new UserProfile();
    public int player_num;
    /**
     * A boolean, whereas is_have_gamble next to it is an int with 0 or 1.
     */
    public boolean haveme;  //记载球员信息中是否有我在内
    public int is_have_gamble; //本场比赛是否有竞猜 0没有1有

	/**
	 * Type codes start at 1, so the default int 0 matches none of them.
	 */
	public static final int GAME_TYPE_TEAM = 1; //球队赛
	public static final int GAME_TYPE_YUEQIU = 2; //约球
	public static final int GAME_TYPE_IMMEDIATELY = 3; // 即刻
	public static final int GAME_TYPE_TEAMTOTEAM = 4; // 团队对团队

    public ArrayList<Squad> squad_info=new ArrayList<Squad>();

    public static final int GAME_GROUP_MODE_ADMIN = 0;        // 管理员分组
    public static final int GAME_GROUP_MODE_USER   = 1;       // 用户自由选择分组

    /**
     * State codes run from -1 for offline up to 6. A cancelled game (5) and an overdue game (6)
     * both sit above over (4), so a check like gamestate >= GAME_STATE_OVER also matches them.
     */
    public static final int GAME_STATE_OFF_LINE   = -1;       //线下球局
    public static final int GAME_STATE_PREPARE    = 0;        // 准备中
    public static final int GAME_STATE_GIGNUP_FINISH    = 1;  // 报名完毕
    public static final int GAME_STATE_GROUP_FINISH    = 2;   // 分组完毕
    public static final int GAME_STATE_PLAYING    = 3;        // 比赛中
    public static final int GAME_STATE_OVER       = 4;        // 比赛结束
    public static final int GAME_STATE_CANCEL     = 5;        // 取消比赛
    public static final int GAME_STATE_OVERDUE     = 6;        // 已过期

    /**
     * Apply-mode codes: 0 open to all, 1 team only.
     */
    public static final int GAME_APPLYMODE_ALL    = 0;
    public static final int GAME_APPLYMODE_TEAM   = 1;
}
