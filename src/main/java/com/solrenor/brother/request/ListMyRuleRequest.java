/*
 * Lists rules from gamble/listmyrule/. The uid field selects a rule, not a user.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class ListMyRuleRequest extends ApiRequest {

	public ListMyRuleRequest() {
		super("gamble/listmyrule/");
	}

	public String uid;//uid是这个规则的规则id，不是用户id

}
