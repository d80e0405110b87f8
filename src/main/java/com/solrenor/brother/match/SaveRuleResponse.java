/*
 * Returns the saved rule as a single GambleConfig.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.GambleConfig;

public class SaveRuleResponse extends BaseResponse {
	public GambleConfig ruleinfo;   // 比赛规则
}
