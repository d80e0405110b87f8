/*
 * Holds an object id, dynamic_num as a String, and a cover string.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class DynamicInfo extends BaseResponse {

	public String objectid;        //             实体的id
	public String dynamic_num;
	public String cover;           //             封面
	
}
