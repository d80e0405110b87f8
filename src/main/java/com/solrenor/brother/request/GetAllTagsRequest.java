/*
 * Pages post/get_all_tags/ using int idx and size, which start at 0 unless set.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetAllTagsRequest extends ApiRequest{
    public int idx;
    public int size;

    public GetAllTagsRequest() {
        super("post/get_all_tags/");
    }
}
