/*
 * Holds per-game score statistics, mostly as Strings that must be parsed before any arithmetic;
 * only gameidnum and userid are ints. It is a plain Serializable, not a BaseResponse.
 */
package com.solrenor.brother.match;

import java.io.Serializable;

public class GameScoreStats implements Serializable {
    private static final long serialVersionUID = 1224317976840011613L;
    public int gameidnum;
    public String On_num;
    public String left;
    public String right;
    public String middle;
    public String tangent_sphere;   //切球
    public String push;   //推杆
    public String penalty;
    public String sandball;   //沙坑
    public String rescue_ball;
    public String gross_par;
    public String gross_eagle;
    public String gross_birdle;
    public String gross_bogey;
    public String gross_double_bogey;
    public String par3;
    public String par4;
    public String par5;
    public String averaging_gross;
    public int userid;
}
