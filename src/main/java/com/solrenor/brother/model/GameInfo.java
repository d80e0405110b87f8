/*
 * Serializable full record of one game as sent by the server. It holds identity, type, format,
 * state and rule codes, times, course and court data, apply and payment settings, location, and
 * group and chat ids. Unlike GameDetail, every list field here starts null.
 */
package com.solrenor.brother.model;

import com.solrenor.brother.match.IndustryData.IndustryItem;

import java.io.Serializable;
import java.util.ArrayList;

public class GameInfo implements Serializable {
    private static final long  serialVersionUID = 821966424857961772L;
    public String              gameid;
    public String              name;
    public String              type;
    public String              remark;
    public String              adminid;
    /**
     * Creation and end times are strings, while starttime, pre_starttime, apply_stoptime and
     * refund_end_time are longs.
     */
    public String              creat_time;                   // 时间
    public String              create_ip;
    public int                 creatorid;
    public long                starttime;
    public String              picurl;
    public String              watchers;                     // 高尔夫关注
    public String              courseid;
    public String              course_name;
    public String              cost;
    public String              netholes;
    public String              status;
    public int                 gametype;
    public int            gameformat;
    public int                 gamestate;
    public int                 privacy;
    public int                 apply_mode;
    public String              endtime;
    public String              teamid;
    public String              players;
    public int                 isadmin;
    /**
     * Courts come both as a list and as a single string in court_info_str. Nothing here keeps the
     * two in sync.
     */
    public ArrayList<CourtInfo> court_info;                   // 多球场
    public String              court_info_str;               // 多球场
    public int                 gamerule;
    public int                 caddie_mode;                  // 球童模式
    public int                 group_mode;                   // 球员分组模式
    /**
     * A String, while caddie_mode and group_mode are ints.
     */
    public String              group_squad_mode;             // 是否开启队伍分组模式
    public long                apply_stoptime;               // 报名截至时间
    public long                pre_starttime;
    public String              mobile;                       // 电话
    public String              handicap_requirement;         // 差点要求
    public String              age_requirement;              // 年龄要求
    public String              reward;                       // 奖励
    public ArrayList<IndustryItem> industry_requirement;
    public String              manual_bill_id;
    public String              random_no;
    public String              last_confirm_time;
    public long                refund_end_time;
    /**
     * Null until assigned, like the other lists in this class.
     */
    public ArrayList<Friend>    not_pay_users;
    public int                 is_pre_payment;               // 是否允许提前付款 1 允许 0 不允许
    public ArrayList<PaymentItem> pay_info;                     // 球员付款信息
    /**
     * Start and end coordinates are strings here, while LocalGame stores slongitude and slatitude
     * as doubles.
     */
    public String              glongitude;                   // 比赛结束经度
    public String              glatitude;                    // 比赛结束纬度
    public String              slongitude;                   // 比赛开始经度
    public String              slatitude;                    // 比赛开始纬度
    public int is_open_ball_all_day;      // 是否是全天场
    public String              weather;
    public String  female_tland; //女士打点
    public String  male_tland; //男士打点
    public String top_rank_player_num;


    /**
     * groupid and groupchatid are separate strings, and one is not derived from the other.
     */
    public String              groupid;
    public String              groupchatid;
    public int                 apply_status;
    public int                 gender;
    public String              playerIds;
    public String              title;

}
