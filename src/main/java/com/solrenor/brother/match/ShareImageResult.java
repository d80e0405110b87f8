/*
 * Holds a share image string and two int binding flags.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

public class ShareImageResult extends BaseResponse {
    public String share_img;
    public int is_have_binds_weixin;
    public int is_have_binds_mobile;
}
