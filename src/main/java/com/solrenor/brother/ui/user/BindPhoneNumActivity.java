/*
 * Binds a phone number to the account by requesting an SMS code and then submitting the number and
 * code. The "from" extra picks the mode: "weixinlogin" hides the back arrow and turns back into a
 * full logout, and "getphonenum" hands the number and code back to the caller instead of calling
 * the server. Requesting a code starts a 120-second lockout on a worker thread, which posts label
 * updates through a static main-thread handler. A successful bind runs an auto-login in the
 * background, then goes home if needed and closes the screen.
 */
package com.solrenor.brother.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.emoji.SessionManager;
import com.solrenor.brother.request.BindMobileRequest;
import com.solrenor.brother.request.RequestCodeRequest;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.TaskRunner;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.ActivityStack;
import com.solrenor.brother.PrefHelper;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.push.PushServiceLauncher;
import com.solrenor.brother.ui.GolfActivity;
import com.solrenor.brother.ui.BaseTitleActivity;

public class BindPhoneNumActivity extends BaseTitleActivity {

	EditText phoneEdit;
	EditText codeEdit;
	TextView sendCodeView;
	Button submitButton;
	TextView tipsText;
	/**
	 * Seconds left before another code can be requested; the worker thread in startCountdown
	 * writes it and the posted UI runnables read it.
	 */
	int countdownSeconds = 120;

	String fromSource;
	String boundMobile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Records when this screen was opened, overwritten on every creation.
		PrefHelper.putLong(getApplicationContext(), "bind_mobile_time", System.currentTimeMillis());
		boundMobile = getIntent().getStringExtra("bind_mobile");
		fromSource = getIntent().getStringExtra("from");
		if("weixinlogin".equals(fromSource)){
			setLeftVisible(false);
			// tipsText is only assigned in createContentView, so that must have run before this
			// line.
			tipsText.setText("为了保障您的帐号安全和互联网账号需实名认证要求，需要手机号验证");
		}
		phoneEdit.setText(boundMobile);
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that loads this class, so
	 * runnables posted from the countdown worker run there rather than on the worker.
	 */
	private static android.os.Handler uiHandler = new android.os.Handler();
	
	/**
	 * 启动120秒倒计时
	 */
	private void startCountdown(){
		countdownSeconds = 120;
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				sendCodeView.setClickable(false);
			}
		});
		// Leaving the screen ends the loop at the next tick instead of letting it run the full two
		// minutes.
		while(countdownSeconds >= 1 && !BindPhoneNumActivity.this.isFinishing()){
			uiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					sendCodeView.setText("发送验证码("+countdownSeconds+"s)");
					// The label shrinks to 12sp while counting and is set back to 15sp when the
					// count ends.
					sendCodeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				}
			});
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			countdownSeconds--;
		}
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				sendCodeView.setText("发送验证码");
				sendCodeView.setClickable(true);
				sendCodeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			}
		});
	}
	
	/**
	 * 取消绑定，并退到登陆界面
	 */
	private void backToLogin(){
		Intent intent = new Intent(BindPhoneNumActivity.this, LoginMainActivity.class);
		// 停止push
		PushServiceLauncher.stopPush(this);
		// 清除缓存的用户信息
		UserPrefs.clearSession(this);
		// 结束除当前之外的所有activity
		ActivityStack.getInstance().finishAllExcept(getClass());
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Only in "weixinlogin" mode, where the back arrow is hidden, does back log the user out;
		// other modes close normally.
		if("weixinlogin".equals(fromSource)){
			backToLogin();
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * 申请<发送验证码>
	 */
	private void sendIdentifyCode(){
		final String strMobile = phoneEdit.getText().toString();
		// An invalid number shows a toast and sends no request, so the countdown never starts.
		if(!StringUtils.isPhoneNumber(strMobile)){
			ToastUtil.showResource(this, R.string.input_mobile_error);//请输入正确手机号
			return;
		}
		RequestCodeRequest req = new RequestCodeRequest();
		req.name = strMobile;
		apiClient.request(req, new ApiCallback() {
			
			@Override
			public void onSuccess(int errorCode, Object p) {
				BaseResponse response = (BaseResponse) p;
				// In these screens an error_code above zero means success; zero or below shows the
				// server's error_descr.
				if(response.error_code > 0){
					// The countdown sleeps, so it runs on a TaskRunner worker at background
					// priority rather than on the UI thread.
					TaskRunner.getInstance().submit(new Runnable() {
						
						@Override
						public void run() {
							android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
							startCountdown();
						}
					});
				}else{
					ToastUtil.showMessage(BindPhoneNumActivity.this, response.error_descr);					
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				ProgressHelper.showDialog(BindPhoneNumActivity.this);
			}
			
			@Override
			public void onFailure(int errorCode, String msg) {
				ToastUtil.showResource(BindPhoneNumActivity.this, R.string.request_net_err);
			}
			
			@Override
			public void onComplete() {
				super.onComplete();
				ProgressHelper.dismissDialog();
			}
		});
	}

	/**
	 * The progress dialog is dismissed in onPostExecute and in the failure branches, not in
	 * onComplete, so it stays up while autoLogin runs after a successful bind.
	 */
	private void bindMobile(final String bindMobile, String code){
		BindMobileRequest bindReq = new BindMobileRequest();
		bindReq.mobile = bindMobile;
		bindReq.code = code;
		apiClient.request(bindReq, new ApiCallback() {
			
			@Override
			public void onSuccess(int errorCode, Object p) {
				final BaseResponse res = (BaseResponse) p;
				if(res.error_code > 0){
					TaskRunner.getInstance().execute(new TaskRunner.Job<Boolean, Boolean>(){
						@Override
						public Boolean doInBackground(Boolean... params) {
							// onPostExecute shows the success toast and leaves whatever autoLogin
							// returns.
							return new SessionManager(getApplicationContext()).autoLogin();
						}
						
						@Override
						public void onPostExecute(Boolean result) {
							ToastUtil.showResource(getApplicationContext(), R.string.bind_mobile_success_text);
							ProgressHelper.dismissDialog();
							// goHome runs only when no GolfActivity is on the stack; otherwise
							// finishing returns to the existing one.
							if(ActivityStack.getInstance().isActivityAbsent(GolfActivity.class)){
								goHome();
							}
							finish();
						}
					}, new Boolean[0]);
				}else{
					ToastUtil.showMessage(getApplicationContext(), res.error_descr);
					ProgressHelper.dismissDialog();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				ProgressHelper.showDialog(BindPhoneNumActivity.this);
			}
			
			@Override
			public void onFailure(int errorCode, String msg) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
				ProgressHelper.dismissDialog();
			}
			
			@Override
			public void onComplete() {
				super.onComplete();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.bind_phone_send_identify_code:
			sendIdentifyCode();
			break;
		case R.id.bind_phone_submit_btn:
			final String strMobile = phoneEdit.getText().toString();
			String strCode = codeEdit.getText().toString();
			if(!StringUtils.isPhoneNumber(strMobile)){
				ToastUtil.showResource(this, R.string.input_mobile_error);
				return;
			}
			if(StringUtils.isEmpty(strCode)){
				// An empty code is reported with the input_password string resource.
				ToastUtil.showResource(this, R.string.input_password);
				return;
			}
			
			// In "getphonenum" mode the server is not called; the caller gets RESULT_OK with
			// "bind_mobile" and "code" extras and does the binding itself.
			if("getphonenum".equals(fromSource)){
				Intent intent =  new Intent();
				intent.putExtra("bind_mobile", strMobile);
				intent.putExtra("code", strCode);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else{
				bindMobile(strMobile, strCode);
			}
			break;
		}
	}
	
	@Override
	protected View createContentView() {
		setTitleText(R.string.bind_mobile_title_text);
		View rootView = getLayoutInflater().inflate(R.layout.bind_phone_layout, null);
		tipsText = (TextView) rootView.findViewById(R.id.bind_phone_phone_top_tips);
		phoneEdit = (EditText) rootView.findViewById(R.id.bind_phone_phone_number_edit);
		codeEdit = (EditText) rootView.findViewById(R.id.bind_phone_identify_code_edit);
		sendCodeView = (TextView) rootView.findViewById(R.id.bind_phone_send_identify_code);
		submitButton = (Button) rootView.findViewById(R.id.bind_phone_submit_btn);
		// Both views report to this activity's onClick, which tells them apart by view id.
		sendCodeView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		return rootView;
	}
}
