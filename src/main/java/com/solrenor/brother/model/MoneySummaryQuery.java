/*
 * Plain money summary query. Every sum is a String that starts as "0", so parsing it works before
 * the server fills it.
 */
package com.solrenor.brother.model;

public class MoneySummaryQuery {
    public String query_start_time;
    public String sum_summary_money            = "0";
    public String sum_gamble_money            = "0";
    public String sum_group_gamble_money            = "0";
    public String sum_personal_gamble_money            = "0";
    public String sum_summary_other_expenses_moeny =      "0";
    public String sum_ball_fee =      "0";
}
