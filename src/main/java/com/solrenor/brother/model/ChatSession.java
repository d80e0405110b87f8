/*
 * Mutable record for one chat session entry. It holds the session ids, display title and cover, a
 * summary of the latest message, counters and times. toString is its only behaviour, and fields
 * are public and set directly by callers with no checks here.
 */
package com.solrenor.brother.model;

public class ChatSession {

    /**
     * Two int codes, 0 and 1, whose names match the sessiontype field below.
     */
    public static final int SESSION_TYPE_SESSION = 0;
    public static final int SESSION_TYPE_GAME = 1;

    /**
     * Negative int codes, kept below zero and so apart from the 0 and 1 codes above.
     */
    public static final int SESSION_ITEM_ADD_FRIEND = -1;
    public static final int SESSION_ITEM_ADD_TEAM = -2;
    public static final int SESSION_ITEM_VERIFY_MESSAGE = -3;

    public int _id;
    public int id; // session_id
    public String title;
    public String cover;
    public String descr; // last chat title
    public String tips; // last chat content, raw content of the message
    public String json; // Message json
    public String module;
    public String action;
    public String objid;
    public String newobjid; // new id
    public String objtype;
    public int num; // message number
    public int type;
    public int status;
    public int tm; // last chat time
    public int uid; // my userid
    public int addtime; // add time
    public int lasttime; // last read time
    public int sessiontype;
    public int gamenum;
    public int gameid;
    public int ated; // If AT me


    /**
     * Builds a one-line debug summary by appending " name = value" for each listed field, so the
     * result starts with a space and a null String field prints as null; json, sessiontype, gameid
     * and ated are left out.
     */
    @Override
    public String toString() {
        String summary = new StringBuffer()
                .append(" _id = " + _id)
                .append(" id = " + id)
                .append(" module = " + module)
                .append(" action = " + action)
                .append(" uid = " + uid)
                .append(" title = " + title)
                .append(" cover = " + cover)
                .append(" descr = " + descr)
                .append(" tips = " + tips)
                .append(" objid = " + objid)
                .append(" newobjid = " + newobjid)
                .append(" objtype = " + objtype)
                .append(" gamenum = " + gamenum)
                .append(" num = " + num)
                .append(" type = " + type)
                .append(" status = " + status)
                .append(" tm = " + tm)
                .append(" addtime = " + addtime)
                .append(" lasttime = " + lasttime)
                .toString();

        return summary;
    }
}
