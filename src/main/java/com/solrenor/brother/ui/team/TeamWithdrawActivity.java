/*
 * Lets a user withdraw a whole-number amount from the team balance to one of the team's bank
 * accounts. onCreate reads the team id, balance string, copy text, service phone and bank list
 * from the extras the wallet screen put in. It preselects the first bank, or finishes at once when
 * the list is empty. onClick handles choosing a bank from a bottom popup, filling in the whole
 * balance, checking and confirming the amount before requestWithdraw, and opening the service
 * phone. A successful request opens the withdraw log and closes this screen.
 */
package com.solrenor.brother.ui.team;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.model.BankAccount;
import com.solrenor.brother.request.TeamWithdrawCashRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.ListPopupWindow;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ConfirmDialog;

import java.util.ArrayList;

public class TeamWithdrawActivity extends BaseTitleActivity{
	/**
	 * Keys shared with TeamWalletActivity, which fills them when it starts this screen; "teamid"
	 * also matches the literal key the log screens read.
	 */
	public static String EXTRA_TEAM_ID = "teamid";
	public static String EXTRA_BALANCE = "balance_num";
	public static String EXTRA_BANKS = "banks";
	public static String EXTRA_COPYWRITING = "cash_withdrawal_copywriting";
	public static String EXTRA_SERVICE_MOBILE = "customer_service_mobile";
	
	View bankLayout;
	TextView bankNameView;
	EditText moneyInput;
	TextView balanceNumView;
	TextView withdrawAllButton;
	Button nextButton;
	TextView reminderTips;
	TextView contactPhone;
	
	private int teamId;
	private String balance;
	private ArrayList<BankAccount> banks;
	private String copywriting;
	private String servicePhone;
	
	/**
	 * Starts as the first bank and changes only through the popup; requestWithdraw sends its id.
	 */
	private BankAccount selectedBank;
	
	/**
	 * Refreshes the balance with a unit suffix, the bank name and the copy text; selectedBank must
	 * be non-null, so this runs only after a bank has been chosen.
	 */
	private void showSelectedBank(){
		balanceNumView.setText(balance+"钻石");
		bankNameView.setText(selectedBank.bankname);
		reminderTips.setText(copywriting);
	}
	
	private void requestWithdraw(int money){
		TeamWithdrawCashRequest request = new TeamWithdrawCashRequest();
		request.teamid = teamId;
		request.bankid = selectedBank.id;
		request.money = money;
		
		// Unlike the wallet screen, this call passes no response class, and the success path casts
		// the result to BaseResponse.
		apiClient.request(request, new ApiCallback(){
			@Override
			public void onFailure(int errorcode, String errormsg) {
				ToastUtil.showResource(TeamWithdrawActivity.this, R.string.request_net_err);
			}

			@Override
			public void onComplete() {
				ProgressHelper.dismissDialog();
			}

			@Override
			public void onStart() {
				ProgressHelper.showDialog(TeamWithdrawActivity.this);
			}

			@Override
			public void onSuccess(int arg0, Object arg1) {
				BaseResponse response = (BaseResponse)arg1;
				// A positive error_code is success: a toast shows, the withdraw log opens for the
				// same team, and finish removes this form from the back stack.
				if(response.error_code > 0){
					ToastUtil.showMessage(TeamWithdrawActivity.this, "提现成功");
					Intent intent = new Intent(TeamWithdrawActivity.this, TeamWithdrawLogActivity.class);
					intent.putExtra("teamid", teamId);
					startActivity(intent);
					finish();
				}else{
					ToastUtil.showMessage(TeamWithdrawActivity.this, response.error_descr);
				}
			}});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.select_bank_layout){
			// Each bank becomes an item whose id and position equal its index, and a cancel item
			// is added last at index banks.size().
			ArrayList<ListPopupWindow.Item> items = new ArrayList<ListPopupWindow.Item>();
			for(int i=0; i<banks.size(); i++){
				ListPopupWindow.Item item = new ListPopupWindow.Item(i, banks.get(i).bankname);
				items.add(item);
			}
			items.add(new ListPopupWindow.Item(banks.size(), "取消"));
			final ListPopupWindow popupWindow = new ListPopupWindow(this, items, Gravity.BOTTOM);
			popupWindow.setOnItemSelectedListener(new ListPopupWindow.OnItemSelectedListener(){
				@Override
				public void onItemSelected(View view, int id, int position){
					// A position at or past banks.size() is the cancel item and leaves the
					// selection unchanged.
					if(position < banks.size()){
						selectedBank = banks.get(position);
						showSelectedBank();
					}
				}});
			popupWindow.show();
		}else if(v.getId() == R.id.team_withdraw_all_btn){
			// Copies the raw balance string, which may hold decimals, into the input; the
			// next-button checks parse it again.
			moneyInput.setText(balance);
		}else if(v.getId() == R.id.next_btn){
			final int money = NumberParser.parseInt(moneyInput.getText().toString());
			// The amount must parse as a whole number above zero before any comparison with the
			// balance.
			if(money <= 0){
				ToastUtil.showMessage(this, "提现金额必须是大于0的整数");
				return ;
			}
			// Compares with the balance truncated to int; for example, a balance of "100.8" caps
			// the amount at 100, so 100 passes and 101 is rejected.
			if(money > (int) NumberParser.parseFloat(balance)){
				ToastUtil.showMessage(this, "提现金额必须是小于余额");
				return ;
			}
			// money is final so that the confirm button's listener can hand it to requestWithdraw
			// after the dialog is dismissed.
			final ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setMessage("本次提现金额"+money+"元");
			dialog.setPositiveButton("确定", new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					requestWithdraw(money);
				}});
			dialog.setNegativeButton("取消", new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}});
			dialog.show();
		}else if(v.getId() == R.id.team_withdraw_contact_phone){
			// ACTION_VIEW on a tel: URI opens the dialer with the service number filled in,
			// without placing the call.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+servicePhone));
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("余额提现");
		setLeftText(R.string.cancel);
		
		teamId = getIntent().getIntExtra(EXTRA_TEAM_ID, 0);
		balance = getIntent().getStringExtra(EXTRA_BALANCE);
		copywriting = getIntent().getStringExtra(EXTRA_COPYWRITING);
		servicePhone = getIntent().getStringExtra(EXTRA_SERVICE_MOBILE);
		banks = (ArrayList<BankAccount>) getIntent().getSerializableExtra(EXTRA_BANKS);
		
		// An empty bank list shows a toast and finishes, because showSelectedBank and
		// requestWithdraw both need a selected bank.
		if(banks.size() > 0){
			selectedBank = banks.get(0);
			showSelectedBank();
		}else{
			ToastUtil.showMessage(this, "请联系示例公司添加银行卡信息！");
			finish();
		}
	}

	@Override
	protected View createContentView() {
		View view = getLayoutInflater().inflate(R.layout.team_withdraw_layout, null);
		bankLayout = view.findViewById(R.id.select_bank_layout);
		bankNameView = view.findViewById(R.id.bank_name);
		moneyInput = view.findViewById(R.id.team_withdraw_money_edittext);
		balanceNumView = view.findViewById(R.id.team_withdraw_balance_num);
		withdrawAllButton = view.findViewById(R.id.team_withdraw_all_btn);
		nextButton = view.findViewById(R.id.next_btn);
		reminderTips = view.findViewById(R.id.reminder_date_tips);
		contactPhone = view.findViewById(R.id.team_withdraw_contact_phone);
		
		bankLayout.setOnClickListener(this);
		withdrawAllButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		contactPhone.setOnClickListener(this);
		return view;
	}

}
