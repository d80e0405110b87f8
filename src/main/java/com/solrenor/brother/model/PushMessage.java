/*
 * Serializable push message record with an id, module and action, title and text, time, game id
 * and notify flags.
 */
package com.solrenor.brother.model;

import java.io.Serializable;

public class PushMessage implements Serializable {

    private static final long serialVersionUID = -1246951311237186933L;

    public int id;
    /**
     * Text fields start as "" and uid as -1, so an unset value reads as empty or -1 rather than
     * null or 0; deviceid and sid still start null.
     */
    public String module = "";
    public String action = "";
    public int uid = -1;
    public String title = "";
    public String descr = "";
    public String content = "";
    public String deviceid;
    public String sid;
    public int tm; // 消息时间
    public int gameid; // 赛事ID
    public int ated;
    public int isnotify; // 是否需要收方提示
}
