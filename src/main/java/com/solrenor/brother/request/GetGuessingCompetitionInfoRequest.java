/*
 * Sends one id string to guessing_competition/get_guessing_competition_info/, with no method
 * string passed to the superclass.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetGuessingCompetitionInfoRequest extends ApiRequest{
    public String id;

    public GetGuessingCompetitionInfoRequest() {
        super("guessing_competition/get_guessing_competition_info/");
    }
}
