/*
 * A request to cloud/cancel_booking_order/ carrying one string, sno; the method is left to
 * ApiRequest.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class CancelBookingOrderRequest extends ApiRequest {
    public CancelBookingOrderRequest() {
        super("cloud/cancel_booking_order/");
    }
    public String sno;
}
