/*
 * POST to gamble/edituserrule/ that saves a user's rule, sent as a JSON string in the rule field.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class EditUserRuleRequest extends ApiRequest {

	public EditUserRuleRequest() {
		super("gamble/edituserrule/", "POST");
	}

	public String rule;//这个是个json string

}
