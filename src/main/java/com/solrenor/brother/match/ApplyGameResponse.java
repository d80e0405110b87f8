package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

/**
 * Reply to applying for a game or cancelling an application; only the base result is read.
 */
public class ApplyGameResponse extends BaseResponse {
}
