/*
 * Serializable record of one comment: identifiers, author and reply-target names, text, and add
 * address and time. Only userid and puid are ints and the rest are strings; Post keeps a list of
 * these in comms.
 */
package com.solrenor.brother.model;

import java.io.Serializable;

public class Comment2 implements Serializable {

    private static final long serialVersionUID = 2583772309957950178L;

    public String id;
    public String clientid;
    public String status;
    public String objectid;
    public String objecttype;
    public String type;
    public int userid;
    public int puid;
    public String nickname;
    public String puname;
    public String cover;
    public String remark;
    public String note;
    public String authorid;
    public String pid;
    public String addip;
    public String addtime;

}
