/*
 * Holds only a list of Province entries, which is null until assigned.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.Province;
import java.util.ArrayList;

public class ProvinceListResponse extends BaseResponse {
    public ArrayList<Province> provinces;
}
