/*
 * Wraps a list of Order entries, which is null until assigned.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.Order;
import java.util.ArrayList;

public class OrderListResponse extends BaseResponse {

    public ArrayList<Order> orders;

}
