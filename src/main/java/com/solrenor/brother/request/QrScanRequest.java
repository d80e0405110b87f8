/*
 * An explicit GET to user/qrscan/ whose only field is the qrcode string.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class QrScanRequest extends ApiRequest {
    public QrScanRequest() {
        super("user/qrscan/", "GET");
    }
    public String qrcode;
}
