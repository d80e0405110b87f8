/*
 * Sends a score string and a retrieve string to game/batch_update_score/ with POST.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class BatchUpdateScoreRequest extends ApiRequest {
    public String score;
    public String retrieve;

    public BatchUpdateScoreRequest() {
        super("game/batch_update_score/", "POST");
    }
}
