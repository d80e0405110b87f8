/*
 * Pages cloud/my_booking_order_list/ using int idx and size, both 0 until set.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class MyBookingOrderListRequest extends ApiRequest{
    public int idx;
    public int size;
    public MyBookingOrderListRequest() {
        super("cloud/my_booking_order_list/");
    }
}
