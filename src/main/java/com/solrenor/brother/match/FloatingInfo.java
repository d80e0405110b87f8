/*
 * Holds a coefficient, an algorithm description and statistics, all kept as strings.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;

/**
 * 获取分析浮动系数 
 */
public class FloatingInfo extends BaseResponse {

    public String user_floating_coefficient;
    public String algorithm_descr;
    public String statistical_data;
	
}
