/*
 * Logs in with a username and password, and also offers WeChat authorisation, the forgot-password
 * screen and registration from the title bar's right button. A successful login stores uid, sid,
 * login state, username, password and the full user info, starts push with the uid and goes home.
 * If the returned user has no mobile, the bind-phone screen opens on top without a "from" extra,
 * so it runs in its normal mode. Server errors appear in errorTip and network errors as a toast.
 */
package com.solrenor.brother.ui.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.request.LoginRequest;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.push.PushServiceLauncher;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/*
 * 兄弟帐号登录界面
 */
public class LoginBrotherActivity extends BaseTitleActivity {

	private EditText usernameEdit, passwordEdit;
	private RelativeLayout weixinLoginLayout;
	private TextView errorTip, forgetPasswordView, wxLoginText;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.login);
		setRightText(R.string.register);
	}
	
	private void openForgetPassword() {
		startActivity(new Intent(this, ForgetPasswordActivity.class));
	}
	
	/**
	 * 微信登陆
	 */
	private void loginWithWeixin() {//微信登录
		// The same app id is passed to createWXAPI and registerApp before the request is sent.
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		api.registerApp("YOUR_WEIXIN_APP_ID");
		// Without the WeChat app installed, a toast is shown and no authorisation request is sent.
		if (!api.isWXAppInstalled()) {
			ToastUtil.showMessage(this, "您未安装微信，或版本版本过低！");
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		// Asks for the snsapi_userinfo scope and tags the request with state "login".
		req.scope = "snsapi_userinfo";
		req.state = "login";
		api.sendReq(req);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressLint("InflateParams")
	@Override
	public View createContentView() {
		View loginLayout = getLayoutInflater().inflate(R.layout.login, null);
		usernameEdit = (EditText) loginLayout.findViewById(R.id.username);
		passwordEdit = (EditText) loginLayout.findViewById(R.id.password);
		errorTip = (TextView) loginLayout.findViewById(R.id.errortip);
		forgetPasswordView = (TextView) loginLayout.findViewById(R.id.forget_password);
		weixinLoginLayout = (RelativeLayout) loginLayout.findViewById(R.id.weixin_login_btn);
		wxLoginText =  (TextView) loginLayout.findViewById(R.id.weixin_login_text);
		Drawable img = getResources().getDrawable(R.drawable.wx_login_icon);
		// Sizes the icon to 40 by 30 dp, converted to pixels for this device.
		img.setBounds(0, 0, DensityUtil.dip2px(this, 40), DensityUtil.dip2px(this, 30));
		wxLoginText.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
		weixinLoginLayout.setOnClickListener(this);
		forgetPasswordView.setOnClickListener(this);
		loginLayout.findViewById(R.id.loginbtn).setOnClickListener(this);
		
		return loginLayout;
	}
	
	@Override
	protected void onRightButtonClick() {
		startActivity(new Intent(this, RegisterActivity.class));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.forget_password:
			openForgetPassword();
			break;
		case R.id.loginbtn:
			doLogin();
			break;
		case R.id.weixin_login_btn:
			loginWithWeixin();
			break;
		}
	}
	
	public void doLogin() {
		// Username is checked before password, so only one message shows at a time; both checks
		// pass before the tip is hidden and the request is sent.
		if (TextUtils.isEmpty(usernameEdit.getText().toString())) {
			errorTip.setVisibility(View.VISIBLE);
			errorTip.setText(R.string.usernameempty);
		} else if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
			errorTip.setVisibility(View.VISIBLE);
			errorTip.setText(R.string.passwordempty);
		} else {
			errorTip.setVisibility(View.INVISIBLE);
			LoginRequest loginreq = new LoginRequest();
			loginreq.name = usernameEdit.getText().toString();
			loginreq.password = passwordEdit.getText().toString();
			// The response is parsed as UserInfoResponse, which carries uid, sid and mobile.
			apiClient.requestAsync(loginreq, UserInfoResponse.class, new ApiCallback() {
				
				@Override
				public void onSuccess(int errorCode, Object rsp) {
					UserInfoResponse ttres = (UserInfoResponse) rsp;
					if (ttres.error_code > 0) {// 登录成功
						// The session values are written before goHome so the home screen finds
						// the user logged in.
						UserPrefs.setUid(LoginBrotherActivity.this, ttres.uid);
						UserPrefs.setSid(LoginBrotherActivity.this, ttres.sid);
						UserPrefs.setLoginState(LoginBrotherActivity.this, true);
						UserPrefs.setUsername(LoginBrotherActivity.this, usernameEdit.getText().toString());
						UserPrefs.setUserpwd(LoginBrotherActivity.this, passwordEdit.getText().toString());
						
						UserPrefs.saveUserInfo(LoginBrotherActivity.this, ttres);
						// The numeric uid is turned into a string by concatenation.
						PushServiceLauncher.startPush(getApplicationContext(), ""+ttres.uid);
						goHome();
						
						// The bind screen is started after goHome, so it opens on top of home.
						if(StringUtils.isEmpty(ttres.mobile)){
							//未绑定手机，自动跳到绑定手机界面
							Intent intent = new Intent(LoginBrotherActivity.this, BindPhoneNumActivity.class);
							startActivity(intent);
						}
					} else if (!TextUtils.isEmpty(ttres.error_descr)) {
						errorTip.setVisibility(View.VISIBLE);
						errorTip.setText(ttres.error_descr);
					}
				}
				
				@Override
				public void onStart() {
					super.onStart();
					ProgressHelper.showDialog(LoginBrotherActivity.this);
				}
				
				@Override
				public void onFailure(int errorCode, String msg) {
					ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
				}
				
				@Override
				public void onComplete() {
					super.onComplete();
					ProgressHelper.dismissDialog();
				}
			});
		}
	}
}
