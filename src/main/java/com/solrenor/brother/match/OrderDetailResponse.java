/*
 * Wraps a single Order in the info field.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.Order;

public class OrderDetailResponse extends BaseResponse {

    public Order info;
}
