/*
 * Serializable payment option with id, name, explanation, cost string and an int selection flag.
 */
package com.solrenor.brother.model;

import java.io.Serializable;

/**  
 * @Description:球员付款信息
 */
public class PaymentItem implements Serializable{
    public String id;
    public String name;
    public String explain;
    public String cost;
    public int type; //0 未选中， 1 选中
}
