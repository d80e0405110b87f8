/*
 * Counterpart of AddTeamerRequest with the same two fields, bound to team/delete_teamer/ without a
 * method string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class DeleteTeamerRequest extends ApiRequest{
    public int teamid;
    public String teamer;

    public DeleteTeamerRequest() {
        super("team/delete_teamer/");
    }
}
