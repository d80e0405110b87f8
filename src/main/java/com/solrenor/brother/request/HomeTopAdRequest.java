/*
 * An explicit GET to game/home_top_ad/ carrying a type string and an int width.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class HomeTopAdRequest extends ApiRequest {
    public String type;
    public int width;
    public HomeTopAdRequest() {
        super("game/home_top_ad/","GET");
    }
}
