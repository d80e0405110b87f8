/*
 * Holds four string fields describing a booking result; none has a default, so each is null until
 * set.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class BookingResultResponse extends BaseResponse {

    public String sno;           //   订单号
    public String prompt_1;           //   提示信息1
    public String prompt_2;           //   提示信息2
    public String customer_service_mobile;    //   客服电话
	
}
