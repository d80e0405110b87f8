/*
 * A BaseResponse subclass carrying data_ranks, a list of RankItem entries; RankItem is a static
 * nested class, so it can be built without an outer instance.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import java.util.ArrayList;

public class RankResponse extends BaseResponse {
	
	public ArrayList<RankItem> data_ranks;
	
	public static class RankItem {
		public String type; // 类型
		public String url; // 图标链接
		public String descr; // 描述
	}

}
