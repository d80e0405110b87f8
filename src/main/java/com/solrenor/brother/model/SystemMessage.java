/*
 * Record of one system message, with type codes for team application and game score claim and
 * status codes for none, ignore and accept.
 */
package com.solrenor.brother.model;

public class SystemMessage {

    public static final int TYPE_APPLY_TEAM = 1;
    public static final int TYPE_CLAIM_GAME_SCORE = 2;

    public static final int STATUS_NONE = 0;
    public static final int STATUS_IGNORE = 1;
    public static final int STATUS_ACCEPT = 2;

    public int _id;
    public int id;
    public String content;
    public int type;
    public String title;
    public String descr;
    public String cover;
    public int uid;
    /**
     * tm is a long here, unlike the int tm in ChatSession and PushMessage.
     */
    public long tm;
    public int status;

}
