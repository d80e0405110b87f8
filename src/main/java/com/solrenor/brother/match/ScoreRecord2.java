/*
 * Holds one hole's score line for a user: hole and tee data, values per tee colour, gross and
 * detail counts, and vote and like counts.
 */
package com.solrenor.brother.match;

import java.io.Serializable;

public class ScoreRecord2 implements Serializable {
    private static final long serialVersionUID = -743243389134365210L;
    /**
     * Possible values for courtno; the field itself is a plain int and is not checked against
     * them.
     */
    public final static int COURT_FIRST = 1;
    public final static int COURT_SECOND = 2;
    public String title;
    public int userid;
    public String nickname;
    public String user_picurl;
    public String writer;
    public int courtno;
    public int holeid;
    public String holename;
    public String tland;
    public int blue;
    public int par;
    public String par_text;

    public int white;
    public int gold;
    public int black;
    public String direction;
    public int red;
    public int gross;
    public String holetext;
    public int sandball;
    public int penalty;
    public int push;
    public int total_par;
    public int upnum; //赞的个数
    public int score_confirm_vote;
    public int poorBar;
}
