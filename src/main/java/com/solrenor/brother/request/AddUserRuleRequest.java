/*
 * Sends one rule string to gamble/adduserrule/ with the POST method.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class AddUserRuleRequest extends ApiRequest{
    public String rule;
    public AddUserRuleRequest() {
        super("gamble/adduserrule/", "POST");
    }
}
