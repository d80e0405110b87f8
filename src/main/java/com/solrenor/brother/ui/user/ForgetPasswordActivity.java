/*
 * Resets a forgotten password using a verification code sent to the entered account. Requesting a
 * code needs only a non-empty account; on success a 120-second lockout runs on a worker thread and
 * posts button updates through a static main-thread handler. Submitting sends the account, code
 * and new password, and on success shows a toast and closes the screen. Validation, server and
 * network errors all appear inline in errorTip instead of as toasts.
 */
package com.solrenor.brother.ui.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.request.ResetCodeRequest;
import com.solrenor.brother.request.ResetPasswordRequest;
import com.solrenor.brother.util2.TaskRunner;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.ui.BaseTitleActivity;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseTitleActivity {

	EditText accountEdit;
	EditText codeEdit;
	Button sendCodeButton;
	EditText newPasswordEdit;
	TextView errorTip;
	Button submitButton;
	/**
	 * Remaining lockout seconds, written by the worker thread and read by runnables posted to the
	 * UI thread.
	 */
	int countdownSeconds = 120;
	@Override
	protected View createContentView() {
		setTitleText("忘记密码");
		View rootView = getLayoutInflater().inflate(R.layout.forget_passwrod_layout, null);
		TextView tipsView = (TextView) rootView.findViewById(R.id.forget_tips);
		accountEdit = (EditText) rootView.findViewById(R.id.mail_or_phone_edit);
		codeEdit = (EditText) rootView.findViewById(R.id.code);
		sendCodeButton = (Button) rootView.findViewById(R.id.send_code);
		newPasswordEdit = (EditText) rootView.findViewById(R.id.new_password);
		errorTip = (TextView) rootView.findViewById(R.id.errortip);
		submitButton = (Button) rootView.findViewById(R.id.modify_pwd_btn);
		
		sendCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		return rootView;
	}
	
	/**
	 * Created on whichever thread loads the class; the countdown posts all button changes through
	 * it so the worker thread never touches views.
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
				sendCodeButton.setClickable(false);
			}
		});
		while(countdownSeconds >= 1 && !ForgetPasswordActivity.this.isFinishing()){
			uiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					sendCodeButton.setText("发送验证码("+countdownSeconds+"s)");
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
				sendCodeButton.setText("发送验证码");
				sendCodeButton.setClickable(true);
			}
		});
	}
	
	/**
	 * 提交修改密码
	 */
	private void submitNewPassword(){
		String strAccount = accountEdit.getText().toString();
		String strCode = codeEdit.getText().toString();
		String strNewPsd = newPasswordEdit.getText().toString();
		// Checks run in order account, code, new password; the first empty field is reported and
		// no request is sent.
		if(StringUtils.isEmpty(strAccount)){
			errorTip.setVisibility(View.VISIBLE);
			errorTip.setText(R.string.input_username);//请输入用户名
			return;
		}
		if(StringUtils.isEmpty(strCode)){
			errorTip.setVisibility(View.VISIBLE);
			errorTip.setText("请输入验证码");
			return;
		}
		if(StringUtils.isEmpty(strNewPsd)){
			errorTip.setVisibility(View.VISIBLE);
			errorTip.setText("请输入新密码");
			return;
		}
		ResetPasswordRequest resetReq = new ResetPasswordRequest();
		resetReq.name = strAccount;
		resetReq.code = strCode;
		resetReq.newpwd = strNewPsd;
		apiClient.request(resetReq, new ApiCallback() {
			
			@Override
			public void onSuccess(int errorCode, Object p) {
				BaseResponse response = (BaseResponse) p;
				// Success shows a toast and closes the screen; a server refusal shows its
				// error_descr in errorTip and keeps the input for another try.
				if(response.error_code > 0){
					//重置密码成功
					ToastUtil.showMessage(getApplicationContext(), "重置密码成功");
					ForgetPasswordActivity.this.finish();
				}else{
					errorTip.setVisibility(View.VISIBLE);
					errorTip.setText(response.error_descr);
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				ProgressHelper.showDialog(ForgetPasswordActivity.this);
			}
			
			// The progress dialog is closed in onComplete, so this branch only sets the message.
			@Override
			public void onFailure(int errorCode, String msg) {
				errorTip.setVisibility(View.VISIBLE);
				errorTip.setText(R.string.request_net_err);
			}
			
			@Override
			public void onComplete() {
				super.onComplete();
				ProgressHelper.dismissDialog();
			}
		});
	}
	
	/**
	 * 申请<发送验证码>
	 */
	private void requestVerifyCode(){
		String strAccount = accountEdit.getText().toString();
		// Only emptiness is checked here, with no phone-number format check.
		if(StringUtils.isEmpty(strAccount)){
			errorTip.setVisibility(View.VISIBLE);
			errorTip.setText(R.string.input_username);//请输入用户名
			return;
		}
		
		ResetCodeRequest req = new ResetCodeRequest();
		req.name = strAccount;
		apiClient.request(req, new ApiCallback() {
			
			@Override
			public void onSuccess(int errorCode, Object p) {
				BaseResponse response = (BaseResponse) p;
				if(response.error_code > 0){
					// Hides any earlier error before the countdown starts.
					errorTip.setVisibility(View.INVISIBLE);
					TaskRunner.getInstance().submit(new Runnable() {
						
						@Override
						public void run() {
							android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
							startCountdown();
						}
					});
				}else{
					errorTip.setVisibility(View.VISIBLE);
					errorTip.setText(response.error_descr);
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				ProgressHelper.showDialog(ForgetPasswordActivity.this);
			}
			
			@Override
			public void onFailure(int errorCode, String msg) {
				errorTip.setVisibility(View.VISIBLE);
				errorTip.setText(R.string.request_net_err);
			}
			
			@Override
			public void onComplete() {
				super.onComplete();
				ProgressHelper.dismissDialog();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.send_code:
			requestVerifyCode();
			break;
		case R.id.modify_pwd_btn:
			submitNewPassword();
			break;
		}
	}

}
