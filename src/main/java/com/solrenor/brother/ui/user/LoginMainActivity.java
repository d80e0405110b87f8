/*
 * Opens the app's entry login screen, offering WeChat login, account login and registration.
 * onCreate shows an expiry toast when "from" is "timeout", sends an already logged-in user
 * straight home, and then finishes other activities so this screen is left as the root. The title
 * bar has no back button here.
 */
package com.solrenor.brother.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.ActivityStack;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util2.Logger;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 登录主界面：显示微信+兄弟帐号
 */
public class LoginMainActivity extends BaseTitleActivity {

	ImageView logoImage;
	View weixinLoginButton;
	TextView weixinLoginText;
	View brotherLoginButton;
	private String from;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		from = getIntent().getStringExtra("from");
		if("timeout".equals(from)){
			ToastUtil.showMessage(getApplicationContext(), "登录失败或已过期，请重新登录！");
		}
		// Logs only whether a sid exists, masking its value.
		Logger.info("sid = "+(UserPrefs.getSid(app) != null ? "***" : "null"));
		if(app.isUserLoggedIn()){
			// finish() does not end onCreate, so the stack clearing below still runs.
			goHome();
			finish();
		}
		ActivityStack.getInstance().finishAllExcept(getClass(), getClass());
	}
	/**
	 * 微信登陆
	 */
	private void loginWithWeixin() {//微信登录
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		api.registerApp("YOUR_WEIXIN_APP_ID");
		if (!api.isWXAppInstalled()) {
			ToastUtil.showMessage(this, "您未安装微信，或版本版本过低！");
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "login";
		api.sendReq(req);
	}
	
	@Override
	protected View createContentView() {
		setLeftVisible(false);
		setTitleText(R.string.login);
		setRightText(R.string.register);
		View rootView = getLayoutInflater().inflate(R.layout.login_main_layout, null);
		logoImage = (ImageView) rootView.findViewById(R.id.login_main_logo_image);
		weixinLoginButton = rootView.findViewById(R.id.login_main_weixin_login_btn);
		weixinLoginText = (TextView) rootView.findViewById(R.id.login_main_weixin_login_text);
		brotherLoginButton = rootView.findViewById(R.id.login_main_brother_login_btn);
		
		// Logo width is the screen width minus 100 dp and height a fifth of that; if 100 dp is 300
		// px on a 1080 px screen, the logo is 780 by 156 px.
		logoImage.getLayoutParams().width = screenWidth-DensityUtil.dip2px(this, 100);
		logoImage.getLayoutParams().height = logoImage.getLayoutParams().width/5;
		// Index 0 is the left compound drawable, so the layout must give this text a left drawable
		// or this line fails.
		weixinLoginText.getCompoundDrawables()[0].setBounds(0, 0, DensityUtil.dip2px(this, 30), DensityUtil.dip2px(this, 25));
		weixinLoginButton.setOnClickListener(this);
		brotherLoginButton.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.login_main_weixin_login_btn){
			loginWithWeixin();
		}else if(v.getId() == R.id.login_main_brother_login_btn){
			startActivity(new Intent(this, LoginBrotherActivity.class));
		}
	}
	@Override
	protected void onRightButtonClick() {
		super.onRightButtonClick();
		startActivity(new Intent(this, RegisterActivity.class));
	}
}
