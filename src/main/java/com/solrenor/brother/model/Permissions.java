package com.solrenor.brother.model;

/**
 * The string constants match the int field names, so a field can be found by its key; for each
 * flag 1 means granted.
 */
public class Permissions {
    public static final String BASIC_SERVER= "basic_package_jurisdiction";//基础功能开通权限
    public static final String UPLOAD_VIDEO = "upload_video"; //	0 无 1有
    public static final String GOLF_BILL ="golf_bill";  // 	0 无 1有
    public static final String GUESSING_COMPETITION_ROOM ="guessing_competition_room";  //	0 无 1有
    public static final String ADMIN_JURISDICTION ="admin_jurisdiction"; //同行，代理  任意球队 0 无 1有
    public static final String DELETE_POST ="delete_post"; //删帖



    public int basic_package_jurisdiction;
    public int upload_video; //	0 无 1有
    public int golf_bill;  // 	0 无 1有
    public int guessing_competition_room;  //	0 无 1有
    public int admin_jurisdiction; //同行，代理  任意球队 0 无 1有
    public int delete_post; //删帖

}
