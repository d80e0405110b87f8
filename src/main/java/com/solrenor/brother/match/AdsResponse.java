/*
 * A BaseResponse subclass whose only added field, app_ads, is a list of AdInfo entries.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.AdInfo;
import java.util.ArrayList;

public class AdsResponse extends BaseResponse {
	public ArrayList<AdInfo> app_ads;
}
