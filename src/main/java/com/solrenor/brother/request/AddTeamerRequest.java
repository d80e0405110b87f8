/*
 * Binds a numeric team id and a teamer string to team/add_teamer/, giving the superclass no method
 * string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class AddTeamerRequest extends ApiRequest{
    public int teamid;
    public String teamer;

    public AddTeamerRequest() {
        super("team/add_teamer/");
    }
}
