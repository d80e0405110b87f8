/*
 * Shows the user's wallet balances and routes taps to recharge, gold tasks, wallet logs and
 * pay-password management. onCreate loads the account info once with a progress dialog, and each
 * later onResume reloads it quietly, guarded by the skipNextResume flag. A successful load stores
 * the Wallet and recharge URL in fields and redraws both balances. Clicks are only acted on after
 * a load has filled walletInfo. While no pay password is set, the load and every click run
 * checkBindStatus, which checks bindings in the background and then shows one modal dialog: bind a
 * phone, bind WeChat, or set the password.
 */
package com.solrenor.brother.ui.me;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.match.PayInfoResponse;
import com.solrenor.brother.match.UserInfo;
import com.solrenor.brother.model.Wallet;
import com.solrenor.brother.pay.PayDialogs;
import com.solrenor.brother.pay.PayPasswordManagerActivity;
import com.solrenor.brother.pay.PayPhoneValidateActivity;
import com.solrenor.brother.request.BindsRequest;
import com.solrenor.brother.request.GetAccountInfoRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.GolfbWebViewActivity;
import com.solrenor.brother.ui.WebViewActivity;
import com.solrenor.brother.ui.user.BindPhoneNumActivity;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ConfirmDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;

public class MyWalletActivity extends BaseTitleActivity {

	/**
	 * Set in onCreate so that the onResume which follows it does not reload the wallet a second
	 * time; cleared by that first resume.
	 */
	boolean skipNextResume = false;
	/**
	 * Null until the first successful load; onClick ignores every tap while it is null.
	 */
	Wallet walletInfo;
	
	TextView moneyText;
	TextView goldText;
	Button rechargeButton;
	Button taskButton;
	String rechargeUrl;
	View purchaseHistoryButton;
	View rechargeRecordButton;
	View payPasswordButton;

	/**
	 * Fetches the user's bindings off the main thread and, in the order phone, then WeChat, then
	 * password setup, shows a dialog for the first step still missing.
	 */
	private void checkBindStatus() {
		new AsyncTask<String, Integer, Boolean>() {
			// Written by doInBackground and read only in onPostExecute, which AsyncTask runs after
			// the background work has finished.
			boolean hasMobile = false;
			boolean hasWeixin = false;

			@Override
			protected Boolean doInBackground(String... params) {
				BindsRequest req = new BindsRequest();
				UserInfo user = (UserInfo) apiClient.getDataWithType(req, UserInfo.class);
				// A positive error_code counts as success; a null or non-positive result returns
				// FALSE and is reported as a network error.
				if(user != null && user.error_code > 0) {
					final ArrayList<HashMap<String, String>> mobiles = user.mobiles;
					final ArrayList<HashMap<String, String>> weixins = user.weixins;
					if (mobiles != null && mobiles.size() > 0) {
						hasMobile = true;
					}
					if (weixins != null && weixins.size() > 0) {
						hasWeixin = true;
					}

					return Boolean.TRUE;
				}else {
					return Boolean.FALSE;
				}
			}

			@Override
			protected void onPreExecute() {
				ProgressHelper.showDialog(MyWalletActivity.this);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				ProgressHelper.dismissDialog();
				if(!result) {
					ToastUtil.showMessage(MyWalletActivity.this, "网络错误，请重试！");
				} else if(!hasMobile) {
					final ConfirmDialog dialog = new ConfirmDialog(MyWalletActivity.this);
					dialog.setTitle("提示");
					dialog.setMessage("您还没有绑定手机号，绑定手机号后再进行支付密码设置。");
					// Not cancelable, so the user must either bind or cancel; each cancel button
					// in this method also finishes the activity.
					dialog.setCancelable(false);
					dialog.setPositiveButton("绑定",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								Intent intent = new Intent(MyWalletActivity.this, BindPhoneNumActivity.class);
								startActivity(intent);
							}
						});
					dialog.setNegativeButton("取消",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								MyWalletActivity.this.finish();
							}
						});
					dialog.show();
				} else if(!hasWeixin) {
					final ConfirmDialog dialog = new ConfirmDialog(MyWalletActivity.this);
					dialog.setTitle("提示");
					dialog.setMessage("您还没有绑定微信，绑定微信后再进行支付密码设置。");
					dialog.setCancelable(false);
					dialog.setPositiveButton("绑定",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								IWXAPI api;
								// Sends a WeChat auth request tagged "bind" with the user-info
								// scope, but only when the WeChat app reports itself installed;
								// otherwise it shows a toast.
								api = WXAPIFactory.createWXAPI(
									MyWalletActivity.this, "YOUR_WECHAT_APP_ID", true);
								api.registerApp("YOUR_WECHAT_APP_ID");
								boolean isInstalled = api.isWXAppInstalled();
								if (isInstalled) {
									SendAuth.Req req = new SendAuth.Req();
									req.scope = "snsapi_userinfo";
									req.state = "bind";
									api.sendReq(req);
								} else {
									ToastUtil.showMessage(MyWalletActivity.this.getApplicationContext(), "您未安装微信，或版本版本过低！");
								}
							}
						});
					dialog.setNegativeButton("取消",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								MyWalletActivity.this.finish();
							}
						});
					dialog.show();
				} else {
					final ConfirmDialog dialog = new ConfirmDialog(MyWalletActivity.this);
					dialog.setTitle("提示");
					dialog.setMessage("为了保证您江湖钱包的安全，请设置江湖支付的初始支付密码！");
					dialog.setCancelable(false);
					dialog.setPositiveButton("设置",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								Intent intent = new Intent(MyWalletActivity.this, PayPhoneValidateActivity.class);
								startActivity(intent);
							}
						});
					dialog.setNegativeButton("取消",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								MyWalletActivity.this.finish();
							}
						});
					dialog.show();
				}
			}
		}.execute();
	}

	/**
	 * Requests the account info asynchronously; showProgress is true only for the first load from
	 * onCreate, so resumes refresh without a dialog.
	 */
	private void loadWalletInfo(final boolean showProgress) {
		GetAccountInfoRequest req = new GetAccountInfoRequest();
		apiClient.requestAsync(req, PayInfoResponse.class, new ApiCallback() {

			@Override
			public void onStart() {
				if(showProgress) {
					ProgressHelper.showDialog(MyWalletActivity.this);
				}
			}

			@Override
			public void onFailure(int statusCode, String error) {
				ToastUtil.showResource(MyWalletActivity.this, R.string.request_net_err);
			}

			@Override
			public void onComplete() {
				// Runs whether or not a dialog was shown, so it also closes any dialog left open.
				ProgressHelper.dismissDialog();
			}

			@Override
			public void onSuccess(int statusCode, Object data) {
				PayInfoResponse ret = (PayInfoResponse) data;
				if(ret.error_code > 0) {
					walletInfo = ret.info;
					rechargeUrl = ret.recharge_url;
					refreshBalanceText();
					// Because each resume reloads the wallet, the binding check and its dialog
					// come back after every load while the password stays unset.
					if(walletInfo.is_set_pay_password == 0){
						checkBindStatus();
					}
				}else {
					ToastUtil.showMessage(MyWalletActivity.this, ret.error_descr);
				}
			}
		});	
	}
	
	/**
	 * Parses each balance string to a float and casts it to int, which truncates, so "12.9" shows
	 * as 12. walletInfo must be non-null here.
	 */
	private void refreshBalanceText(){
		moneyText.setText(""+(int)NumberParser.parseFloat(walletInfo.money));
		goldText.setText(""+(int)NumberParser.parseFloat(walletInfo.gold));	
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(walletInfo==null)
			return;
		// Every button, pay_password_btn included, is blocked until a pay password exists.
		if(walletInfo.is_set_pay_password == 0){
			checkBindStatus();
			return;
		}
		if(v.getId()==R.id.recharge_btn){
			// With a recharge URL from the last load it opens that page; with none it shows the
			// follow-official-account dialog.
			if(!StringUtils.isEmpty(rechargeUrl)) {
				Intent intent = new Intent(this, GolfbWebViewActivity.class);
				intent.putExtra("url", rechargeUrl);
				startActivity(intent);
			}else {
				PayDialogs.followOfficialAccountDialog(this);
			}
		} else if (v.getId()== R.id.while_task_btn) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("title", "金币任务");
			intent.putExtra("url", apiClient.getWebApiUrl("webpage/gold_rule/"));
			startActivity(intent);
		} else if (v.getId() == R.id.purchase_history_btn) {
			Intent intent = new Intent(this, WalletLogActivity.class);
			// WalletLogActivity gets type 1 for purchase history and type 0 for recharge records.
			intent.putExtra("type", 1);
			startActivity(intent);
		} else if (v.getId() == R.id.recharge_record_btn) {
			Intent intent = new Intent(this, WalletLogActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
		} else if(v.getId() == R.id.pay_password_btn){
			startActivity(new Intent(this, PayPasswordManagerActivity.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("我的钱包");
		skipNextResume = true;
		loadWalletInfo(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (skipNextResume) {
			skipNextResume = false;
		} else {
			loadWalletInfo(false);
		}
	}

	/**
	 * Inflates the wallet layout and keeps the balance views that refreshBalanceText writes to;
	 * each button's clicks go to this activity's onClick.
	 */
	@Override
	protected View createContentView() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.my_wallet_layout, null);
		moneyText = (TextView)view.findViewById(R.id.zhuanshi_num);
		goldText = (TextView)view.findViewById(R.id.jinbi_num);
		rechargeButton = (Button)view.findViewById(R.id.recharge_btn);
		taskButton = (Button)view.findViewById(R.id.while_task_btn);
		
		purchaseHistoryButton = view.findViewById(R.id.purchase_history_btn);
		rechargeRecordButton = view.findViewById(R.id.recharge_record_btn);
		
		rechargeButton.setOnClickListener(this);
		taskButton.setOnClickListener(this);
		purchaseHistoryButton.setOnClickListener(this);
		rechargeRecordButton.setOnClickListener(this);

		payPasswordButton = view.findViewById(R.id.pay_password_btn);
		payPasswordButton.setOnClickListener(this);
		return view;
	}
}
