/*
 * Serializable user account profile with login, contact, count, location and picture fields. Apart
 * from userid every field is a String, including credit, experience and the follow, fans, view and
 * friend counts, so any arithmetic on them needs parsing first.
 */
package com.solrenor.brother.model;

import java.io.Serializable;

public class UserProfile implements Serializable {

    private static final long serialVersionUID = 4153021570826405228L;

    public String clientid;
    public int userid;
    public String username;
    public String type;
    public String status;
    public String password;
    public String salt;
    public String nickname;
    public String mobile;
    public String credit;
    public String experience;
    public String covername;
    public String coverpath;
    public String email;
    public String follownum;
    public String fansnum;
    public String viewnum;
    public String area;
    public String rank;
    public String friendnum;
    public String latitude;
    public String longitude;
    public String user_picurl;
    
}
