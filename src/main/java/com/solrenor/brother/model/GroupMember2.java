/*
 * Serializable group member whose equals and hashCode both use getId, so hash collections treat
 * two members with the same resolved id as one.
 */
package com.solrenor.brother.model;

import java.io.Serializable;

public class GroupMember2 implements Serializable {

    private static final long serialVersionUID = 3143125212290112832L;

    public int id;
    public int userid;
    public int groupid;
    public int type;
    public String realname;
    public String admin;
    public int status;
    public String handicap;
    public String remark;
    public int gender;
    public String nickname;
    public String mobile;
    public String amount_of_money;
    public int pay_status;

    public String addip;
    public String addtime;
    public int gameid;
    public String confirmed_time; // 参赛成功时间
    public int is_admin_set;//是否管理员设置参赛状态
    public String confirmed;// 是否确认
    public String user_picurl;
    public int checkin_status;

    public int score_confirm_vote;
    public String tland_chose;

    //本地UI选择所用
    public boolean isChecked;

    /**
     * Prefers id, then userid, else 0: id=0, userid=7 gives 7, and id=-1, userid=-1 gives 0.
     */
    public int getId() {
        if (id > 0) {
            return id;
        } else if (userid > 0) {
            return userid;
        } else {
            return 0;
        }
    }


    /**
     * Compares by resolved id only, so two members with no positive id both resolve to 0 and are
     * equal. Any other argument goes to Object.equals, which is false for null or a different
     * object.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof GroupMember2) {
            GroupMember2 s = (GroupMember2) o;
            return getId() == s.getId();
        }
        return super.equals(o);
    }

    /**
     * Matches equals by returning the resolved id; changing id or userid while the member is in a
     * hash set or is a map key breaks lookup.
     */
    @Override
    public int hashCode() {
        return getId();
    }
}
