/*
 * Record of one stored feed item: owner uid, json payload, int time, type code and an isnew flag.
 */
package com.solrenor.brother.model;

public class Feed {

    public static final int TYPE_RECOMMEND = 0;
    public static final int TYPE_FOLLOW = 1;

    public int _id;
    public int uid;
    public String json;
    public int tm;
    public int type;
    public int isnew;
    
}
