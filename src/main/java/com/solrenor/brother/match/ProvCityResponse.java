/*
 * A BaseResponse subclass holding prov_city_info_list, a list of Province entries, with a fixed
 * serialVersionUID of 1.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.Province;
import java.util.ArrayList;

public class ProvCityResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;
	public ArrayList<Province> prov_city_info_list;
}
