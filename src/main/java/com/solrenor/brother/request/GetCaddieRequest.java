/*
 * A POST to game/get_caddie/ carrying a courseid string with int idx and size.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetCaddieRequest extends ApiRequest {
    public String courseid;
    public int idx;
    public int size;

    public GetCaddieRequest() {
        super("game/get_caddie/", "POST");
    }
}
