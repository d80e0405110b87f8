/*
 * A BaseResponse subclass whose only data is caddie_list, a list of CaddieItem entries, with a
 * fixed serialVersionUID of 1.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.CaddieItem;
import java.util.ArrayList;

public class CaddieListResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	public ArrayList<CaddieItem> caddie_list;
}
