/*
 * Serializable row of a balance history: a type string, amount and resulting balance kept as
 * strings, time, remark, a display text for the type and a unit, with four string type constants.
 */
package com.solrenor.brother.model;

import java.io.Serializable;

public class BalanceRecord implements Serializable {

    /**
     * These are Strings, so compare them with equals rather than ==.
     */
    public static final String TYPE_BESTOW ="bestow";
    public static final String TYPE_CONSUME ="consume";
    public static final String TYPE_ALIPAY = "alipay";
    public static final String TYPE_WEIXIN = "weixin";


    public String              type;
    public String              money;
    public String              balance;
    public String              addtime;
    public String              remark;
    public String              type_descr;
    public String              unit;
}
