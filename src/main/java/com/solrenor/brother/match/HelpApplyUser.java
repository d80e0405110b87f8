/*
 * A plain user entry made only of strings, not a BaseResponse subtype.
 */
package com.solrenor.brother.match;

public class HelpApplyUser   {
	public String userid;
	public String handicap;
	public String user_picurl;
	public String username;
}
