/*
 * A POST to gamble/deleteuserrule/ that carries only the userruleid string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class DeleteUserRuleRequest extends ApiRequest {
	public String userruleid;
	
	public DeleteUserRuleRequest() {
		super("gamble/deleteuserrule/", "POST");
	}

}
