/*
 * Searches team/search_team/ over POST by one search string, paged by idx and size.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class SearchTeamRequest extends ApiRequest{
    public String search;
    public int idx;
    public int size;

    public SearchTeamRequest() {
        super("team/search_team/", "POST");
    }
}
