/*
 * Returns tip and confirm texts, a reservation flag as an int, and a jump URL.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class PriceCheckResponse extends BaseResponse {

    public String tips_copywriting;
    public String confirm_text;
    public int is_have_qualification_reserve;  // 是否拥有预定资格
    public String jump_url;
}
