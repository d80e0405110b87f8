/*
 * Serializable game room with name, cover, game and group ids, owner, and int flags for entry,
 * password and purchase.
 */
package com.solrenor.brother.model;

import java.io.Serializable;

public class GameRoom implements Serializable{

    public String roomid;
    public String name;
    public String cover;
    public int is_player_enter;  //0 未进入 1已进入
    public int is_need_password; //0 不需要密码 1需要密码
    public int is_purchase;
    public String gameid;
    public String groupid; //组Id
    public int userid;

}
