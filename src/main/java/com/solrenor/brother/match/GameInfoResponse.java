/*
 * Wraps model.GameDetail, not the GameDetail class of this package.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.GameDetail;

public class GameInfoResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public GameDetail game_info;

}
