/*
 * Serializable betting match between a red and a blue side. It holds content, creator, a status
 * and odds level, per-side multiples and scores as strings, per-side bettor lists, and an expand
 * flag for display.
 */
package com.solrenor.brother.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GuessMatch implements Serializable {

    public String                id;
                                
    public String                red;
    public String                blue;
    public String                content;
    public String                cover;
    public String                nickname;
    public int                   userid;

                                 /**
                                  * 0竞猜进行中1竞猜结束2猜中退款
                                  */
    public int                   status;

                                 /**
                                  * 盘口等级 1表示高赔（正常情况）2表示低赔
                                  */
    public int                   odds_type;
    // 竞猜详情变量

    public String                red_multiple;                                // 红队投注倍数

    public String                red_score;                                   // 红队得分

    public String                blue_multiple;                               // 蓝队投注倍数

    public String                blue_score;                                  // 蓝队得分

    /**
     * Each list holds BetUser entries and is null until assigned.
     */
    public ArrayList<BetUser> red_users_bets;                           // 玩家列表

    public ArrayList<BetUser> blue_users_bets;
    //是否展开或者闭合展开指的是竞猜比分显示
    public boolean isExpaned;

}
