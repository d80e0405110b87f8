/*
 * Serializable game summary for lists: ids, names, type and format codes, state, privacy, times,
 * cost, applicant and group counts, picture, apply settings, industry requirements and int flags.
 * KeyedList stores these in its list.
 */
package com.solrenor.brother.model;

import com.solrenor.brother.match.IndustryData.IndustryItem;

import java.io.Serializable;
import java.util.ArrayList;

public class GameBrief implements Serializable {
    public String          gameid;
    public String          name;
    public String          type;
    public String          remark;
    public String          teamid;
    public String          team_name;
    public String          creatorid;
    /**
     * starttime and pre_starttime are longs here, while most ids and counts in this class are
     * strings.
     */
    public long            starttime;
    public long            pre_starttime;
    public String          watchers;                     // 高尔夫关注
    public String          courseid;
    public String          course_name;
    public String          cost;
    public String          status;
    public int             gametype;
    public int             gameformat;
    public int             gamestate;
    public int             privacy;
    public String          applyer_num;
    public String          group_num;
    public String          picurl;
    public String          groupid;
    public int             apply_mode;
    public int             apply_status;
    public String          creator_name;
    /**
     * Elements are IndustryItem, the nested type of IndustryData in the match package.
     */
    public ArrayList<IndustryItem> industry_requirement;
    public int          gamerule;
    /**
     * An int flag here, where GameDetail keeps the same idea as the boolean haveme.
     */
    public int       is_have_me;                            // 是否有我在内
    public int              is_have_gamble;                        // 本场比赛是否有竞猜
    public int              is_have_guess;                         // 本场比赛是否有竞猜
    public String          title;
    public String          expandField;
    /**
     * Int flag, not a boolean.
     */
    public int        is_open_ball_all_day; //是否是全天场



}
