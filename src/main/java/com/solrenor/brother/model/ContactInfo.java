/*
 * Plain contact row mixing person fields (uid, nickname, gender, sign, handicap, cover) with team
 * fields (teamid, name, picture), plus three separate ids, type, status and a message.
 */
package com.solrenor.brother.model;

public class ContactInfo {
    public int    id;
    public int    uid;
    /**
     * A third id beside id and uid. None of them is derived from the others here.
     */
    public int    _id;
    public String team_picurl;
    public String team_name;
    public String nickname;
    public int gender;
    public int    tm;
    public String sign;
    public String handicap;
    public String cover;
    public int    teamid;
    public int    type;
    public int    status;
    public String msg;
}
