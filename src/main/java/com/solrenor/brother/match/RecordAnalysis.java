/*
 * Holds a list of GameScoreStats records; it is serializable with its own fixed version id.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import java.io.Serializable;
import java.util.ArrayList;

public class RecordAnalysis extends BaseResponse implements Serializable {
    private static final long serialVersionUID = -8388295704091341471L;
    public ArrayList<GameScoreStats> vs;
}
