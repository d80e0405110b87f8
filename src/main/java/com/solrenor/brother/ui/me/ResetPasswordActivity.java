/*
 * Changes the password. The modify button reads the old and new password fields and sends them in
 * a ChangePasswordRequest. On success it shows a toast and closes. A rejected change keeps the
 * screen open and shows the server's message both as a toast and in the alert view.
 */
package com.solrenor.brother.ui.me;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.match.ChangePasswordResponse;
import com.solrenor.brother.request.ChangePasswordRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.ToastUtil;

/*
 * 修改密码
 */
public class ResetPasswordActivity extends BaseTitleActivity {
	
	private EditText oldPwdInput;
	private EditText newPwdInput;
	private TextView alertView;
	private Button modifyButton;
	
	/**
	 * Hold the last submitted values; the inputs are read again on each tap.
	 */
	private String oldPwd = "";
	private String newPwd = "";

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.modify:
			oldPwd = oldPwdInput.getText().toString();
			newPwd = newPwdInput.getText().toString();
			// Both fields must be non-empty; input is not trimmed, so spaces count as content.
			if (oldPwd.isEmpty() || newPwd.isEmpty()){
				return;
			}
			ChangePasswordRequest request = new ChangePasswordRequest();
			request.oldpwd = oldPwd;
			request.newpwd = newPwd;
			apiClient.requestAsync(request, ChangePasswordResponse.class, new ApiCallback() {
				@Override
				public void onSuccess(int statusCode, Object object) {
					ChangePasswordResponse info = (ChangePasswordResponse)object;
					if (info.error_code > 0){
						ToastUtil.showMessage(getApplicationContext(), "修改密码成功");
						finish();
					}else{
						// The alert view is revealed on the first rejection and stays visible
						// afterwards, showing the latest message.
						alertView.setVisibility(View.VISIBLE);
						ToastUtil.showMessage(getApplicationContext(), info.error_descr);
						alertView.setText(info.error_descr);
					}
				}
				
				@Override
				public void onFailure(int statusCode, String error) {
					
				}
			});
			break;
		}
	}

	@Override
	public View createContentView() {
		View v = LayoutInflater.from(this).inflate(R.layout.find_password, null, false);
		// 设置标题
		setTitleText(R.string.modify_pwd);
		setLeftText(R.string.back);
		setRightVisible(false);
		oldPwdInput = (EditText) v.findViewById(R.id.oldpwd);
		newPwdInput = (EditText) v.findViewById(R.id.newpwd);
		alertView = (TextView) v.findViewById(R.id.modify_pwd_alert);
		modifyButton = (Button) v.findViewById(R.id.modify);
		modifyButton.setOnClickListener(this);
		
		return v;
	}
}
