package com.solrenor.brother.emoji;

import com.solrenor.brother.util.StringUtils;

/**
 * Maps rule tags to Chinese display labels. Each match is exact and case-sensitive.
 */
public class RuleLabels {
	public static String drawRuleLabel(String tag){
		if(StringUtils.isEmpty(tag)){
			return null;
		}
		// Combined tags are matched as whole strings with "|" in this exact order. Any other order
		// or subset falls through to null.
		if (tag.equals("draw_if_no_trade")) {
			return "无交易即为顶洞";
		}
		else if(tag.equals("draw_ignore"))
		{
			return "无顶洞";
		}
		else if (tag.equals("tou_yes_wei_yes")) {
			return "头尾都顶才算顶洞";
		}
		else if (tag.equals("tou_yes_wei_yes|tou_yes_wei_no")) {
			return "头尾都顶、头顶尾不顶都算顶洞";
		}
		else if (tag.equals("tou_yes_wei_yes|tou_yes_wei_no|tou_no_wei_yes")) {
			return "头尾都顶、头顶尾不顶、尾顶头不顶均为顶洞";
		}
		else if (tag.equals("tou_yes_zong_yes")) {
			return "头总都顶才算顶洞";
		}
		else if (tag.equals("tou_yes_zong_yes|tou_yes_zong_no")) {
			return "头总都顶、头顶总不顶都算顶洞";
		}
		else if (tag.equals("tou_yes_zong_yes|tou_yes_zong_no|tou_no_zong_yes")) {
			return "头总都顶、头顶总不顶、总顶头不顶均为顶洞";
		}
		else if (tag.equals("tou_yes")) {
			return "头顶即为顶洞";
		}
		// Unknown tags give null in the methods guarded by isEmpty. meatRuleLabel, drawModeLabel
		// and dutyRuleLabel return "" instead, and they accept null because the literal is on the
		// left of equals.
		return null;
	}
	public static String packageRuleLabel(String tag){
		if(StringUtils.isEmpty(tag)){
			return null;
		}
		if (tag.equals("noduty")) {
			return "不包洞";
		}
		
		else if (tag.equals("doublepar")) {
			return "双帕包洞";
		}
		else if (tag.equals("doublepar+1")) {
			return "双帕+1包洞";
		}
		else if (tag.equals("doublepar+2")) {
			return "双帕+2包洞";
		}
		else if (tag.equals("par+3")) {
			return "帕+3包洞";
		}
		else if (tag.equals("par+4")) {
			return "帕+4包洞";
		}
		else if (tag.equals("par+5")) {
			return "帕+5包洞";
		}
		else if (tag.equals("par+6")) {
			return "帕+6包洞";
		}
		return null;
	}
	
	public static String meatRuleLabel(String tag)
	{
		// "n" means meat is included and "y" means it is excluded, as the labels read.
		if("n".equals(tag))
		{
			return "包洞(含肉)";
		}
		else if("y".equals(tag))
		{
			return "包洞(不含肉)";
		}
		else
		{
			return "";
		}		
	}
	
	public static String drawModeLabel(String tag)
	{
		if("draw_ignore".equals(tag))
		{
	    	return "顶洞即过";
		} 
		else if("draw_addadd".equals(tag))
		{
			return "本洞赢几分每块肉算几分"; 
		}
		else if("draw_plusplus".equals(tag))
		{
			return "每顶一洞，下一洞的分值翻倍";
		}
		else
		{
			return "";
		}
	}
	
	public static String dutyRuleLabel(String tag)
	{
		if("noduty".equals(tag))
		{
	    	return "不包分";
		}
		else if("duty_negative_points".equals(tag))
		{
	    	return "包负分";
		}
		else if("duty_all".equals(tag))
		{
	    	return "全包(单独失分者)";
		}
		else
		{
			return "";
		}
	}
	public static String capRuleLabel(String tag){
		if(StringUtils.isEmpty(tag)){
			return null;
		}
		if (tag.equals("nomax")) {
			return "不封顶";
		}else if (tag.equals("doublepar")) {
			return "双帕封顶";
		}
		else if (tag.equals("doublepar+1")) {
			return "双帕+1封顶";
		}
		else if (tag.equals("doublepar+2")) {
			return "双帕+2封顶";
		}
		else if (tag.equals("par+4")) {
			return "帕+4封顶";
		}
		else if (tag.equals("par+5")) {
			return "帕+5封顶";
		}
		else if (tag.equals("par+6")) {
			return "帕+6封顶";
		}
		return null;
	}
}
