/*
 * Runs the first registration step: the user enters a phone number, which is checked locally and
 * then sent to the server as a code request. When the server accepts it, RegisterDetailActivity
 * opens with the number in the "reg_username" extra, and this screen stays on the stack beneath
 * it. Server refusals and network failures are shown as toasts, while local validation errors
 * appear in errorTip.
 */
package com.solrenor.brother.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.request.RegCodeRequest;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.ui.BaseTitleActivity;

public class RegisterActivity extends BaseTitleActivity {

	private Button nextButton;

	private EditText usernameEdit;

	private TextView errorTip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.register);
		setRightVisible(false);
	}
	
	@Override
	public View createContentView() {
		View registerLayout = getLayoutInflater().inflate(R.layout.register,
				null);
		nextButton = (Button) registerLayout.findViewById(R.id.next);
		nextButton.setOnClickListener(this);
		usernameEdit = (EditText) registerLayout.findViewById(R.id.regusername);
		errorTip = (TextView) registerLayout.findViewById(R.id.errortip);

		return registerLayout;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		// leftButton comes from the base class; clicking it just closes this screen.
		if (view == this.leftButton) {
			finish();
		} else if (view == nextButton) {
			// Both empty and malformed numbers get the same input_username message.
			if (TextUtils.isEmpty(usernameEdit.getText().toString()) || !StringUtils.isPhoneNumber(usernameEdit.getText().toString())) {
				errorTip.setVisibility(View.VISIBLE);
				errorTip.setText(R.string.input_username);
			} else {
				errorTip.setVisibility(View.INVISIBLE);
				checkUsername();
			}
		}

	}

	private void checkUsername() {
		RegCodeRequest regreq = new RegCodeRequest();
		
		// The request sends the trimmed number, while the extra at the next step carries the text
		// as typed.
		regreq.name = usernameEdit.getText().toString().trim();
		
		apiClient.requestAsync(regreq, BaseResponse.class, new ApiCallback() {
			
			@Override
			public void onSuccess(int errorCode, Object p) {
				BaseResponse ttres = (BaseResponse) p;
				// On success the next screen opens without finishing this one, so back returns
				// here.
				if (ttres.error_code > 0) {
					Intent i = new Intent(RegisterActivity.this, RegisterDetailActivity.class);
					i.putExtra("reg_username", usernameEdit.getText().toString());
					startActivity(i);
				} else{
					ToastUtil.showMessage(RegisterActivity.this.getApplicationContext(), ttres.error_descr);
				}
			
			}
			
			@Override
			public void onStart() {
				super.onStart();
				ProgressHelper.showDialog(RegisterActivity.this);
			}
			
			@Override
			public void onFailure(int errorCode, String msg) {
				// The progress dialog is closed in onComplete, which runs on both the success and
				// failure paths.
				ToastUtil.showResource(RegisterActivity.this.getApplicationContext(), R.string.request_net_err);
			}
			
			@Override
			public void onComplete() {
				super.onComplete();
				ProgressHelper.dismissDialog();
			}
		});
	}
}
