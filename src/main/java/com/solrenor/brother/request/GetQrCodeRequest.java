/*
 * Sends a numeric id and a renew flag to user/qrcode/ with GET.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class GetQrCodeRequest extends ApiRequest {
    public int id;
    public int renew;       //1 重新生成

    public GetQrCodeRequest() {
        super("user/qrcode/", "GET");
    }
}
