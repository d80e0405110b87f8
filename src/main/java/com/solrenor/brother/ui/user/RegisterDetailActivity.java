/*
 * Collects a check code, password and nickname for the username passed in the launching intent,
 * validates them in order, and sends a registration request. createContentView binds the views,
 * and onCreate fills them right after super.onCreate, so the views must already be bound by then.
 * The title bar's right button and the in-page submit button both lead to onSubmitBtn. On a
 * response with a positive error_code, the session and credentials are stored in UserPrefs, push
 * is started for the new uid, and the app goes home.
 */
package com.solrenor.brother.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.push.PushServiceLauncher;
import com.solrenor.brother.request.RegisterRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.ProgressHelper;

public class RegisterDetailActivity extends BaseTitleActivity {
	/**
	 * Taken from the "reg_username" extra; it is shown in the tip text, sent as the request name
	 * and saved as the stored username on success.
	 */
	private String username;

	private RelativeLayout phoneLayout;
	private TextView tipsText;
	private EditText checkCodeInput, nicknameInput, passwordInput;
	private Button getCodeButton, submitButton;
    private TextView errorTip;

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Clicks on getCodeButton also arrive here, but this method takes no action for them
		// beyond the super call.
		if (v == rightButton || v == submitButton) {
			onSubmitBtn(v);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleText(R.string.register);

		username = getIntent().getStringExtra("reg_username");
		// The phone section is always made visible, so the empty-check-code test in onSubmitBtn
		// always applies.
		phoneLayout.setVisibility(View.VISIBLE);
		tipsText.setText(getString(R.string.reg_checkcodesendto, username));
	}

	public void onSubmitBtn(View v) {
		// The tip is shown first and hidden only after every check passes. Checks run as code,
		// password, nickname, so only the first empty field's message appears.
		errorTip.setVisibility(View.VISIBLE);

		if ((phoneLayout.getVisibility() == View.VISIBLE) && TextUtils.isEmpty(checkCodeInput.getText().toString())) {
			errorTip.setText(R.string.reg_checkcodeempty);
			return;
		}
		if (TextUtils.isEmpty(passwordInput.getText().toString())) {
			errorTip.setText(R.string.passwordempty);
			return;
		}
		if (TextUtils.isEmpty(nicknameInput.getText().toString())) {
			errorTip.setText(R.string.reg_nicknameempty);
			return;
		}

		errorTip.setVisibility(View.INVISIBLE);

		// Inputs are sent untrimmed, so a field holding only spaces passes the empty checks above.
		RegisterRequest request = new RegisterRequest();
		request.name = username;
		request.password = passwordInput.getText().toString();
		request.nickname = nicknameInput.getText().toString();
		request.code = checkCodeInput.getText().toString();
		// The progress dialog is shown on start and dismissed on complete, whatever the outcome.
		apiClient.requestAsync(request, UserInfoResponse.class, new ApiCallback() {
			@Override
			public void onStart() {
				super.onStart();

				ProgressHelper.showDialog(RegisterDetailActivity.this);
			}

			@Override
			public void onComplete() {
				super.onComplete();

				ProgressHelper.dismissDialog();
			}

			@Override
			public void onSuccess(int statusCode, Object object) {
				UserInfoResponse response = (UserInfoResponse) object;
				// A positive error_code is taken as success here; the response's sid and uid
				// become the stored session.
				if (response.error_code > 0) {
					UserPrefs.setSid(RegisterDetailActivity.this, response.sid);
					UserPrefs.setUid(RegisterDetailActivity.this, response.uid);

					UserPrefs.setUsername(RegisterDetailActivity.this, username);
					// The password is read again from the input at callback time and saved as
					// typed.
					UserPrefs.setUserpwd(RegisterDetailActivity.this, passwordInput.getText().toString());
					UserPrefs.setLoginState(RegisterDetailActivity.this, true);
					UserPrefs.saveUserInfo(RegisterDetailActivity.this, response);

					// The numeric uid is turned into a string by concatenation with "".
					PushServiceLauncher.startPush(getApplicationContext(), "" + response.uid);
					goHome();
				}
				else {
                    // On rejection, the tip is shown only if the server sent a description;
                    // otherwise it stays hidden, as set before the request.
                    if (!TextUtils.isEmpty(response.error_descr)) {
                        errorTip.setVisibility(View.VISIBLE);
                        errorTip.setText(response.error_descr);
                    }
                }
			}

			@Override
			public void onFailure(int statusCode, String errorMsg) {
			}
		});
	}

	@Override
	public View createContentView() {
		View contentView = getLayoutInflater().inflate(R.layout.registerdetail, null);

		phoneLayout = (RelativeLayout) contentView.findViewById(R.id.regbyphone);
		checkCodeInput = (EditText) contentView.findViewById(R.id.regcheckcode);
		getCodeButton = (Button) contentView.findViewById(R.id.reggetcheckcode);
		submitButton = (Button) contentView.findViewById(R.id.regbtn);
		tipsText = (TextView) contentView.findViewById(R.id.regtips);
        errorTip = (TextView) contentView.findViewById(R.id.errortip);

		passwordInput = (EditText) contentView.findViewById(R.id.regpassword);
		nicknameInput = (EditText) contentView.findViewById(R.id.regnickname);

		getCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		return contentView;
	}

	@Override
	protected void onRightButtonClick() {
		super.onRightButtonClick();
		// Passes null because onSubmitBtn never reads its View argument.
		onSubmitBtn(null);
	}
}
