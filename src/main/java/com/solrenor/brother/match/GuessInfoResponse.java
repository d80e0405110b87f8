/*
 * Wraps a single GuessMatch in the info field.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.GuessMatch;

/**
 * 竞猜详情返回
 */
public class GuessInfoResponse extends BaseResponse {

    public GuessMatch info;
}
