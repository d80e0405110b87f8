/*
 * Serializable group inside a game: id, name, members and a start-status code.
 */
package com.solrenor.brother.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupInfo implements Serializable {
    private static final long  serialVersionUID = -2985338043195878175L;
    public String              groupid;
    public String              group_name;
    /**
     * Starts as an empty list.
     */
    public ArrayList<GroupMember> group_user = new ArrayList<GroupMember>();
    //当前分组是否可编辑
    public boolean             groupUserEnableEdit    =  true;
    //分组开始状态
    public int                 group_start_status;

}
