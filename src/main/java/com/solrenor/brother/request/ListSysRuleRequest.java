/*
 * Lists system rules from gamble/listsysrule/, with no parameters of its own.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class ListSysRuleRequest extends ApiRequest {

	public ListSysRuleRequest() {
		super("gamble/listsysrule/");
	}

}
