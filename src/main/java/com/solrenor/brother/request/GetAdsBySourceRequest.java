/*
 * Sends page_source and source strings to game/according_to_source_get_ads/, with no method
 * string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetAdsBySourceRequest extends ApiRequest{
    public String page_source;
    public String source;

    public GetAdsBySourceRequest() {
        super("game/according_to_source_get_ads/");
    }
}
