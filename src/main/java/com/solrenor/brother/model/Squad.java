/*
 * Serializable squad: id, team info, picture, name and member list.
 */
package com.solrenor.brother.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Squad implements Serializable {
    private static final long serialVersionUID = 4729149347626257499L;
    public int                id;
    public TeamInfo           team_info;
    public String             squad_picurl;
    public String             squad_name;
    /**
     * Null until assigned, unlike the lists in GameDetail.
     */
    public ArrayList<GroupMember2> squad_user_list;
}
