/*
 * Plain wallet: user id, gold and money as strings, and a pay-password flag.
 */
package com.solrenor.brother.model;

public class Wallet {
    public int userid;
    public String gold;
    public String money;
    public int is_set_pay_password; //0 未设置 1已经设置密码

}
