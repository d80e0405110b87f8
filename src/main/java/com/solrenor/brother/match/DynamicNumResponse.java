/*
 * A BaseResponse subclass carrying a string id and two int counts, my_comm_num and dynamic_num.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class DynamicNumResponse extends BaseResponse {
	public String id;
	public int my_comm_num;
	public int dynamic_num;
}
