package com.solrenor.brother.model;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.match.UserBrief;

import java.util.ArrayList;

/**
 * Tournament data that extends BaseResponse, so it carries whatever that response type holds plus
 * id, name, remark, time, cover, owner, rank, signup count, privacy, type and a vs list.
 */
public class Tournament extends BaseResponse{
    private static final long serialVersionUID = 1L;

    public String tips;
    public int privacy; //公开返回0，不公开返回1
    public int type; //猜擂台返回 2， 普通返回1

    public int id;
    public String name;
    public String remark;
    public int addtime;
    public String cover;
    public int userid;
    public int rank; //排名
    public int usernum; //报名人数
    /**
     * Elements are UserBrief from the match package, and the list is null until assigned.
     */
    public ArrayList<UserBrief> vs;
}
