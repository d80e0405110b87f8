/*
 * Has no fields and binds only game/get_industry/.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetIndustryRequest extends ApiRequest {
    public GetIndustryRequest() {
        super("game/get_industry/");
    }
}
