/*
 * Sets a numeric status on the item named by id through
 * guessing_competition/change_guessing_competition_status/ via POST.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class ChangeGuessingStatusRequest extends ApiRequest{
    public String id;
    public int status;

    public ChangeGuessingStatusRequest() {
        super("guessing_competition/change_guessing_competition_status/", "POST");
    }
}
