/*
 * A BaseResponse subclass with three strings about a team account and team_banks, a list of
 * BankAccount entries; the balance is a string, not a number.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.BankAccount;
import java.util.ArrayList;

public class TeamAccountResponse extends BaseResponse {

	public String team_account_money;  //团队账户金额
	public String customer_service_mobile; // 客服电话
	public String cash_withdrawal_copywriting; //提现说明
	public ArrayList<BankAccount> team_banks;

}
