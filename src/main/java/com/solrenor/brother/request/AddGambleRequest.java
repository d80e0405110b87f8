package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/**
 * Creates a gamble rule set for a game. Every field is a string except showif.
 */
public class AddGambleRequest extends ApiRequest {
    public String gameid;
    /**
     * Defaults to 1 and is sent as 1 unless a caller changes it.
     */
    public int showif = 1;
    public String groupid;
    public String firstholeindex;    // 前后9洞/全场  0 front 1:back 2:whole
    public String div_option;   //div_option: 0 不分组， 1, 基数分组 2,杆数分组 3, 难度分组 4: 座位

    public String rulesource;    //规则大类  默认ruleid+ruledetail  自定义比赛 gambleconfig
    /**
     * Must agree with rulesource: 0 means the rule comes from gamblecfg.
     */
    public String ruleid;       // 规则id 为0即自定义比赛规
    public String ruledetail; // 规则细节  sparkletq, multiwq, bestball_zx, bestball_cz, bestball_dz, zhanxian, sparkle, sparkle15, sparkle20, sparkle123,thisind, bestball_lx, sparkledz, sparkletd, jingjiaolu, flag6, flag6fs, flag6dh, 3radio
    public String gambleid;// 规则id 为0即自定义比赛规则 非0即引用比赛原本规则库规则
    /**
     * Sent as raw JSON text, so its shape must match the chosen ruledetail.
     */
    public String gamblecfg;     //自定义规则内容 3d的json { "min":3, "max":6, "radio":[0.0, 2.0, 5.0 ] } thisind的json {"d1":1, "d2":1, "d3":1, "d4":1, "d5":1, "d6":1, "d7":1, "d8":1}
    public String holeorder;     //初始洞顺序
    public String weaker;    //弱势组的初始顺序
    public String playernum;    // 参赛人数
    public String unit;
    public String value_8421;     // 8421 值
    /**
     * The allowed range depends on whether 9 or 18 holes are played.
     */
    public String total_weak_num;           //0-9(9洞) 0-18(18洞)
    public String weak_par3_num;                 // (0-18)
    public String weak_par4_num;
    public String weak_par5_num;
    public String weight_cfg;       //南方规则

    public String fixed_dizhu;     //固定底注规则
    public String juanguo_type;     //卷锅类型固定值 normal：无卷锅  first：第一洞卷锅  position：指定洞卷锅  special：特殊洞卷锅 fines：罚分
    public String juanguo_point; //卷锅分(底注倍数)

    /**
     * Order fields are strings, so lists are encoded by the caller before sending.
     */
    public String initorder;
    public String bgroup;
    public String agroup;
    public String follower;
    /**
     * Pairs with firstholeindex to bound the holes the rule covers.
     */
    public String lastholeindex;    //规则结束洞

    /**
     * Players are packed into one string.
     */
    public String players;
    public AddGambleRequest() {
        super("gamble/addgamble/", "POST");
    }
}
