/*
 * Searches user/search/ over POST by key, with an is_force int and idx and size paging.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class SearchUserRequest extends ApiRequest{
    public String key;
    public int is_force;
    public int idx;
    public int size;

    public SearchUserRequest() {
        super("user/search/", "POST");
    }
}
