package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

/**
 * Reply to game/cancel_game/; only the base result is read.
 */
public class CancelGameResponse extends BaseResponse {
}
