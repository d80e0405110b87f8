/*
 * Looks up one booking by its sno string through cloud/booking_order_info/, passing no method
 * string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class BookingOrderInfoRequest extends ApiRequest{
    public String sno;

    public BookingOrderInfoRequest() {
        super("cloud/booking_order_info/");
    }
}
