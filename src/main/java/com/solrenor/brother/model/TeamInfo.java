/*
 * Serializable team profile: ids, names, picture, placard, creator and captain, city, slogan,
 * mission, member count and times. It also has int flags for membership and payment rights, and a
 * team_user string.
 */
package com.solrenor.brother.model;

import java.io.Serializable;

/**
 * 打杆的球队信息
 * 
 */
public class TeamInfo implements Serializable {

    private static final long serialVersionUID = -518003762747640281L;
    /**
     * An int here, while GameInfo and GameBrief keep teamid as a String.
     */
    public int                teamid;
    public String             team_name;
    public String             team_picurl;
    public String                 team_placard;
    public String             creater_name;
    public String             found_time;
    public String             skipper_name;
    public String             city_name;
    public String             team_info;
    public String             createrid;
    public String             sologan;
    /**
     * An int, while skipper_name and createrid are strings.
     */
    public int                skipper;
    public String             mission;
    public String             usernum;
    public String             create_time;
    public int me_in_team; //是否在团队成员中
    public int is_pay_jurisdiction; // 团队是否有交费权限 1是 0否
    public String team_user; //球队成员

}
