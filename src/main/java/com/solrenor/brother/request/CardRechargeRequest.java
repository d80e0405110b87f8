/*
 * Recharges a user card through jianghu/card_recharge/, sending the chosen price id and a
 * password.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

/** 用户卡充值 */
public class CardRechargeRequest extends ApiRequest {

	public CardRechargeRequest() {
		super("jianghu/card_recharge/");
	}

	public String priceid;

	public String password;
}
