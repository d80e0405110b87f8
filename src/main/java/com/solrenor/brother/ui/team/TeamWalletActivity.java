/*
 * Shows a team's wallet balance fetched from the server and leads on to the withdraw, income log
 * and withdraw log screens. onCreate reads the team id from the "teamid" extra and calls
 * loadBalance. On success, loadBalance stores the balance, bank list, withdrawal copy text and
 * service phone in fields. onClick later forwards those fields to TeamWithdrawActivity, so a
 * withdraw only carries data once a response has arrived. createContentView wires the three
 * clickable views to this activity's onClick.
 */
package com.solrenor.brother.ui.team;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.match.TeamAccountResponse;
import com.solrenor.brother.model.BankAccount;
import com.solrenor.brother.request.TeamAccountRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;

import java.util.ArrayList;

public class TeamWalletActivity extends BaseTitleActivity{
	TextView balanceView;
	Button withdrawButton;
	View incomeLogView;
	View withdrawLogView;
	
	/**
	 * Zero when the launching intent has no "teamid" extra.
	 */
	private int teamId;
	/**
	 * Kept as the server's string and passed on unchanged; it is parsed to a number only for the
	 * empty-balance check.
	 */
	private String accountMoney;
	private ArrayList<BankAccount> banks;
	private String copywriting;
	private String customerServiceMobile;

	private void loadBalance(){
		TeamAccountRequest request = new TeamAccountRequest();
		request.teamid = teamId;
		// The progress dialog shows in onStart and is dismissed in onComplete; a network failure
		// shows a generic error toast.
		apiClient.requestAsync(request, TeamAccountResponse.class, new ApiCallback(){

			@Override
			public void onFailure(int errorcode, String errormsg) {
				ToastUtil.showResource(TeamWalletActivity.this, R.string.request_net_err);
			}

			@Override
			public void onComplete() {
				ProgressHelper.dismissDialog();
			}

			@Override
			public void onStart() {
				ProgressHelper.showDialog(TeamWalletActivity.this);
			}

			@Override
			public void onSuccess(int arg0, Object arg1) {				
				TeamAccountResponse response = (TeamAccountResponse) arg1;
				// A positive error_code counts as success here; any other value shows the server's
				// error_descr and leaves the stored fields as they were.
				if(response.error_code > 0){
					accountMoney = response.team_account_money;
					banks = response.team_banks;
					copywriting = response.cash_withdrawal_copywriting;
					customerServiceMobile = response.customer_service_mobile;
					balanceView.setText(accountMoney);
				}else{
					ToastUtil.showMessage(TeamWalletActivity.this, response.error_descr);
				}
			}});
	}
	
	@Override
	public void onClick(View v) {		
		// super.onClick runs first so the base title bar handles its own clicks; the ids below are
		// the content views wired in createContentView.
		super.onClick(v);
		if(v.getId() == R.id.team_wallet_withdraw){
			// Blocks the withdraw screen when the parsed balance is zero or less; for example, a
			// balance of "0.00" shows the empty-balance toast.
			if(NumberParser.parseFloat(accountMoney) <= 0){
				ToastUtil.showMessage(this, "您的账户余额为0");
				return ;
			}
			Intent intent = new Intent(this, TeamWithdrawActivity.class);
			intent.putExtra(TeamWithdrawActivity.EXTRA_TEAM_ID, teamId);
			intent.putExtra(TeamWithdrawActivity.EXTRA_BALANCE, accountMoney);
			// The bank list goes as a Serializable extra; TeamWithdrawActivity reads it back with
			// getSerializableExtra and casts it to ArrayList<BankAccount>.
			intent.putExtra(TeamWithdrawActivity.EXTRA_BANKS, banks);
			intent.putExtra(TeamWithdrawActivity.EXTRA_COPYWRITING, copywriting);
			intent.putExtra(TeamWithdrawActivity.EXTRA_SERVICE_MOBILE, customerServiceMobile);
			startActivity(intent);
		}else if(v.getId() == R.id.team_wallet_income_log){
			Intent intent = new Intent(this, TeamIncomeLogActivity.class);
			// Both log screens read this same literal key, which equals
			// TeamWithdrawActivity.EXTRA_TEAM_ID.
			intent.putExtra("teamid", teamId);
			startActivity(intent);
		}else if(v.getId() == R.id.team_wallet_withdraw_log){
			Intent intent = new Intent(this, TeamWithdrawLogActivity.class);
			intent.putExtra("teamid", teamId);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.team_wallet);
		teamId = getIntent().getIntExtra("teamid", 0);
		loadBalance();
	}

	@Override
	protected View createContentView() {
		View view = getLayoutInflater().inflate(R.layout.team_wallet_layout, null);
		balanceView = view.findViewById(R.id.team_wallet_balance);
		withdrawButton = view.findViewById(R.id.team_wallet_withdraw);
		incomeLogView = view.findViewById(R.id.team_wallet_income_log);
		withdrawLogView = view.findViewById(R.id.team_wallet_withdraw_log);
		
		withdrawButton.setOnClickListener(this);
		incomeLogView.setOnClickListener(this);
		withdrawLogView.setOnClickListener(this);
		return view;
	}
}
