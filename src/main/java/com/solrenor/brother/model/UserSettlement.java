/*
 * Serializable settlement for one player, with all money figures as ints.
 */
package com.solrenor.brother.model;

import java.io.Serializable;

public class UserSettlement implements Serializable {
    public int  userid;
    public String    nickname;
    public String    cover;            // String    用户头像
    public int       summary_money;
    public int       personal_gamble_money;
    public int       group_gamble_money;
    public int personal_gamble_win_money;
    public int ball_fee;               // int    果岭费
    public int gratuity;               // int    小费
    public int outer_disc;             // int    场外盘口
    public int meals;                   // int    餐费
}
