/*
 * Shows the signed-in account's bound phone numbers and WeChat accounts, and lets the user open
 * the unbind, add-phone, WeChat authorization and password-reset screens. On every onResume a
 * BindsRequest is sent. On success the callback copies the returned mobiles and weixins into two
 * local lists and calls refreshViews, which sets the main-account row and then rebuilds both lists
 * through addAccountItems. The lists and accountInfo are shared with the row click handlers, which
 * read them when a row is tapped, not when it is built. The views looked up in createContentView
 * must exist before any response arrives.
 */
package com.solrenor.brother.ui.me;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.match.UserInfo;
import com.solrenor.brother.request.BindsRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.user.BindPhoneNumActivity;
import com.solrenor.brother.ui.user.UnBindActivity;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ListItem2Layout;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountSecurityActivity extends BaseTitleActivity {
	
	/**
	 * Holds one row per bound phone followed by a trailing add row; addAccountItems(1) empties and
	 * refills it.
	 */
	private LinearLayout mobileLayout;
	private ListItem2Layout modifyPasswordBtn;
	private ListItem2Layout mainAccountBtn;
	private LinearLayout weixinLayout;
	/**
	 * Latest BindsRequest response; the row click handlers compare against its mobile and
	 * resolveUid() at tap time.
	 */
	private UserInfo accountInfo;
	
	/**
	 * Each map is one bound phone read through its "mobile" and "id" keys; weixinList maps are
	 * read through "nickname" and "id".
	 */
	private ArrayList<HashMap<String, String>> mobileList = new ArrayList<HashMap<String,String>>();
	private ArrayList<HashMap<String, String>> weixinList = new ArrayList<HashMap<String,String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume, not only in onCreate, refreshes the lists after the user
		// returns from the unbind or bind screens.
		loadAccountInfo();
	}
	
	/**
	 * 获取账户信息
	 */
	private void loadAccountInfo() {
		BindsRequest request = new BindsRequest();
		apiClient.requestAsync(request, UserInfo.class, new ApiCallback() {
			@Override
			public void onSuccess(int t, Object responseInfo) {
				accountInfo = (UserInfo) responseInfo;
				// A positive error_code is the success branch here; anything else toasts
				// error_descr and hides rootLayout.
				if (accountInfo.error_code > 0) {
					// Clearing first keeps a reload from appending the new entries after those of
					// the previous response.
					mobileList.clear();
					weixinList.clear();
					if (accountInfo.mobiles.size() > 0) {
						mobileList.addAll(accountInfo.mobiles);
					}
					if (accountInfo.weixins.size() > 0) {
						weixinList.addAll(accountInfo.weixins);
					}
					refreshViews();
				} else {
					ToastUtil.showMessage(getApplicationContext(), accountInfo.error_descr);
					rootLayout.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void onFailure(int statusCode, String error_msg) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
				rootLayout.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * 添加账户项
	 * @param type 类型 1绑定手机号 2绑定微信
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	private void addAccountItems(final int type) {
		int itemNum = 0;
		if (type == 1) {
			itemNum = mobileList.size();
			// Removing the old rows before adding new ones keeps repeated refreshes from stacking
			// duplicate rows.
			mobileLayout.removeAllViews();
		} else if (type == 2) {
			itemNum = weixinList.size();
			weixinLayout.removeAllViews();
		}
		
		for (int i = 0; i < itemNum; i++) {
			final int pos = i;
			ListItem2Layout item =  (ListItem2Layout) getLayoutInflater().inflate(R.layout.list_item_2_layout, null);
			// Titles are numbered from 1, so two phones give "手机号1" and "手机号2"; with the add row
			// that makes three children in the layout.
			item.setArrowItem((type == 1 ? "手机号" : "微信") + (i + 1), type == 1 ? mobileList.get(pos).get("mobile"): weixinList.get(pos).get("nickname"), null, true);
			
			if (type == 1) {
				
				// The phone equal to accountInfo.mobile is the main account and gets a lock icon
				// after its title.
				if (accountInfo.mobile != null && accountInfo.mobile.equals(mobileList.get(i).get("mobile"))) {
					//设置锁图标
					Drawable lockImg = getResources().getDrawable(R.drawable.icon_account_safe_lock);
					// setCompoundDrawables draws nothing unless the drawable has bounds, so the
					// icon is given a 15dp square.
					lockImg.setBounds(0, 0, DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 15));
					item.getTitleView().setCompoundDrawables(null, null, lockImg, null);
				}
			
				mobileLayout.addView(item, screenWidth, DensityUtil.dip2px(this, 55));
			} else if (type == 2) {
				weixinLayout.addView(item, screenWidth, DensityUtil.dip2px(this, 55));
			}
			
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String disableUnbindTips = "";
					// The main-account check comes first, so if the only bound phone is also the
					// main one, the tip says it cannot be unbound rather than asking to bind
					// another. For WeChat, the main account is the row whose "id" equals
					// resolveUid() as text. An empty tip is still passed along.
					if ((type == 1 && accountInfo.mobile != null && accountInfo.mobile.equals(mobileList.get(pos).get("mobile"))) || (type == 2 && (accountInfo.resolveUid() + "").equals(weixinList.get(pos).get("id")))) {
						disableUnbindTips = "当前账号为主账号，不可解绑";
					} else if (type == 1 && mobileList.size() == 1) {
						disableUnbindTips = "解除绑定前请先绑定其他手机";
					} else if (type == 2 && weixinList.size() == 1) {
						disableUnbindTips = "解除绑定前请先绑定其他微信";
					}
					
					// Both branches set "id", "disable_unbind_tips" and "type"; type 1 adds
					// "mobile" and type 2 adds "nickname".
					Intent i = new Intent(AccountSecurityActivity.this, UnBindActivity.class);
					if (type == 1) {
						i.putExtra("mobile", mobileList.get(pos).get("mobile"));
						i.putExtra("id", mobileList.get(pos).get("id"));
						i.putExtra("disable_unbind_tips", disableUnbindTips);
						i.putExtra("type", 1);
					} else {
						i.putExtra("nickname", weixinList.get(pos).get("nickname"));
						i.putExtra("id", weixinList.get(pos).get("id"));
						i.putExtra("disable_unbind_tips", disableUnbindTips);
						i.putExtra("type", 2);
					}
					startActivity(i);
				}
			});
		}
		
		ListItem2Layout addItem =  (ListItem2Layout) getLayoutInflater().inflate(R.layout.list_item_2_layout, null);
		addItem.setArrowItem(type == 1?"+ 点击添加手机号码" : "+ 点击添加微信帐号", " ", null, false);
		addItem.getTitleView().setTextColor(getResources().getColor(R.color.color_0099ff));
		
		addItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 1) {
					Intent i = new Intent(AccountSecurityActivity.this, BindPhoneNumActivity.class);
					startActivity(i);
				} else if (type == 2) {
					// The same app id string goes to createWXAPI and registerApp before the
					// install check.
					IWXAPI api = WXAPIFactory.createWXAPI(AccountSecurityActivity.this, "YOUR_WECHAT_APP_ID", true);
					api.registerApp("YOUR_WECHAT_APP_ID");
					if(!api.isWXAppInstalled()) {
						ToastUtil.showMessage(getApplicationContext(), "您未安装微信，或版本版本过低！");
						return;
				    }

					final SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					// The state value travels with the authorization request and comes back
					// unchanged in the SDK's SendAuth response.
					req.state = "bind";
					api.sendReq(req);
				}
			}
		});
		
		if (type == 1) {
			mobileLayout.addView(addItem, screenWidth, DensityUtil.dip2px(this, 55));
		} else if (type == 2) {
			weixinLayout.addView(addItem, screenWidth, DensityUtil.dip2px(this, 55));
		}
	}
	
	/**
	 * 刷新账户
	 */
	private void refreshViews() {
		//都没有绑定手机的，就是微信登录
		mainAccountBtn.setVisibility(View.VISIBLE);
		// With no bound phone, the password row is hidden and the main-account row shows the
		// nickname of the WeChat entry whose id matches resolveUid(), falling back to
		// accountInfo.nickname. The loop doesn't stop at a match, so the last matching entry wins.
		if (StringUtils.isEmpty(accountInfo.mobile)) {
			modifyPasswordBtn.setVisibility(View.GONE);
			
			//微信昵称
			String nickname = accountInfo.nickname;
			for (int i = 0; i < weixinList.size(); i++) {
				if (weixinList.get(i).get("id").equals("" + accountInfo.resolveUid())) {
					nickname = weixinList.get(i).get("nickname");
				}
			}
			mainAccountBtn.setArrowItem("主账号", nickname, "", false);
		} else {
			modifyPasswordBtn.setVisibility(View.VISIBLE);
			// With a phone, the main-account row shows that number and the password row is shown.
			mainAccountBtn.setArrowItem("主账号", accountInfo.mobile, "", true);
			modifyPasswordBtn.setArrowItem("修改帐号密码", " ", " ", false);
		}
		// Phones are rebuilt before WeChat accounts; each call touches only its own container.
		addAccountItems(1);
		addAccountItems(2);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		// Only the password row is routed here; any other id leaves intent null, so nothing
		// starts.
		switch (v.getId()) {
		
		//修改密码
		case R.id.account_security_modify_passwrod_btn:
			intent = new Intent(this, ResetPasswordActivity.class);
			break;
			
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
	
	
	@Override
	public View createContentView() {
		
		setTitleText(R.string.safe);
		
		// The looked-up views go into fields that refreshViews and addAccountItems read later.
		View v = LayoutInflater.from(this).inflate(R.layout.account_security, null, false);
		mobileLayout = (LinearLayout) v.findViewById(R.id.account_security_mobile_layout);
		modifyPasswordBtn = (ListItem2Layout) v.findViewById(R.id.account_security_modify_passwrod_btn);
		mainAccountBtn = (ListItem2Layout) v.findViewById(R.id.account_security_main_account_btn);
		weixinLayout = (LinearLayout) v.findViewById(R.id.account_security_weixin_layout);
		modifyPasswordBtn.setOnClickListener(this);
		return v;
	}
}
