/*
 * Plain player record: user, money totals as ints, game count and win, loss and draw tallies.
 */
package com.solrenor.brother.model;

/**
 * 玩家成绩记录
 */
public class UserRecord {
    public int userid;
    public String nickname;
    public String cover; //String    用户头像
    public int summary_money;
    public int personal_gamble_money;
    public int group_gamble_money;
    public int game_num;
    public int win;
    public int defeat;
    public int draw;
}
