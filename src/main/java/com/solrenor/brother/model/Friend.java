/*
 * Serializable record of another user: ids, relation and type codes, profile text, counts, event
 * entry and payment status, privacy ints, and local selection and index fields. syncIds reconciles
 * the two id fields.
 */
package com.solrenor.brother.model;

import java.io.Serializable;

public class Friend implements Serializable {

    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_UNREGIST = 2;

    /**
     * The FRIEND_ values skip 2, so code that loops over or range-checks them should not assume
     * they are consecutive.
     */
    public static final int FRIEND_NO = 0;
    public static final int FRIEND_FRIEND = 1;
    public static final int FRIEND_FOLLOW = 3;
    public static final int FRIEND_FANS = 4;

    private static final long serialVersionUID = -7118035445762944131L;

    public int id;
    public int userid;
    public int rank;
    public int type;
    public int status;
    public String nickname;
    public String mobile;
    public String cover;
    public String sign;
    public String addtime;
    public int fansnum;
    public int credit;
    public int experience;
    public String favorite;
    public int follownum;
    public int isfriend;
    public int friendnum;
    public String remark;
    public int gender;
    public String realname;
    public String handicap;
    public String video_propaganda_url;
    public String amount_of_money;
    public String floating_coefficient;
    public int is_admin_set;//是否管理员设置参赛状态
    public int checkin_status;
    public int pay_status;
    public int isSkipper;
    public String squad_name;
    public String team_user_nickname;
    public String team_user_phone;
    public int pvrpost;
    public int pvspost;
    public int pvnosearch;
    public int pvblock;
    public int teamnum;

    // 辅助方法：同步id与userid字段
    public int syncIds() {
        // Copies whichever id is positive into the other, and id wins when both are. With id=5,
        // userid=9 both end as 5; with id=0, userid=9 both end as 9. If neither is positive, both
        // stay as they are and the returned id may be 0 or negative.
        if (this.id > 0) {
            this.userid = this.id;
        }
        if (this.userid > 0) {
            this.id = this.userid;
        }

        return this.id;
    }

    //本地UI选择所用
    public boolean isChecked;
    public boolean unableSelected;

    public long updatetime; // update time

    public String markname; // My markname
    public String indexLetter; // Index letter
}
