/*
 * Has no fields and binds only team/prov_city_list/.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetProvCityListRequest extends ApiRequest{
    public GetProvCityListRequest() {
        super("team/prov_city_list/");
    }
}
