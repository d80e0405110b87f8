/*
 * Holds four int counters and a BalanceRecord list, which is null until assigned.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.BalanceRecord;
import java.util.ArrayList;

public class WalletLogResponse extends BaseResponse {

    public int total;
    public int idx;
    public int size;
    public int count;
    public ArrayList<BalanceRecord> vs;

}
