/*
 * Serializable member of a game group, holding player details, confirmation and check-in state and
 * location strings. toUserInfo turns it into a Friend.
 */
package com.solrenor.brother.model;

import java.io.Serializable;

public class GroupMember implements Serializable {
    private static final long  serialVersionUID = -5531672626811332070L;
    public int                 userid;
    public String              username;
    /**
     * Kept as a String, like confirmed and confirmed_time.
     */
    public String              admin;          // 是否是裁判长
    public String              handicap;
    public String              tland;
    public String              addtime;
    public String              addip;
    public int                 gender;
    public String              user_picurl;
    /**
     * Codes are strings, so compare them with equals on "-1", "0" or "1".
     */
    public String              confirmed;      // 确认状态：-1  未确认，0  确认出席，1  确认放弃
    public String              squad_name;
    public String              confirmed_time; //确认时间戳
    public int              checkin_status; //checkin_status 0：未签到，1：已签到
    public String longitude; //位置信息经度
    public String latitude;  //位置信息纬度
    /**
     * Copies only userid, username, user_picurl and gender into the new Friend. Every other Friend
     * field keeps its default.
     */
    public Friend toUserInfo(){ //GroupMember 转换 Friend
        Friend tempUser = new Friend();
        tempUser.userid = this.userid;
        tempUser.nickname = this.username;
        tempUser.cover = this.user_picurl;
        tempUser.gender = this.gender;
        return tempUser;
    }
}
