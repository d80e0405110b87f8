/*
 * Holds a Wallet as info and a recharge link string.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.Wallet;

public class PayInfoResponse extends BaseResponse {
    public Wallet info;
    public String recharge_url; // 充值链接

}
