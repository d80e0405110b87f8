/*
 * Drives a multi-step pay-password flow in which each step is a fresh instance of this activity,
 * told its role by the "type" extra. An "original_password" step checks the old password with the
 * server and, on success, starts a "set_password" step. That step passes the entered password on
 * as "first_password" to an "again_password" step, which compares the two and submits the new
 * password. The digit keyboard feeds the password view, and the view's completion callback runs
 * the current step.
 */
package com.solrenor.brother.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.request.SetPayPasswordRequest;
import com.solrenor.brother.request.VerifyPayPasswordRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.NumberPwdKeyboardView;
import com.solrenor.brother.widget.PayNumberPwdTextView;

/**
 * 支付密码设置
 */
public class PayPasswordSetActivity extends BaseTitleActivity implements NumberPwdKeyboardView.NumberPwdKeyboardListener,
        PayNumberPwdTextView.InputListener {
    TextView titleView2;
    PayNumberPwdTextView passwordView;
    NumberPwdKeyboardView keyboardView;

    /**
     * Step role read from the "type" extra; null or unrecognized values fall through to the error
     * toast in onComplete.
     */
    public String passwordType;
    /**
     * Only carried for the "again_password" step; null in the other steps.
     */
    public String firstPassword;

    /**
     * 提交密码
     */
    private void submitSetPassword(final String password) {
        // If firstPassword is null the equality check fails, so a missing extra shows the mismatch
        // toast instead of sending a request.
        if (!password.equals(firstPassword)) {
            ToastUtil.showMessage(this, "两次密码输入不一致！");
        } else {
            SetPayPasswordRequest request = new SetPayPasswordRequest();
            request.password = password;
            apiClient.request(request, new ApiCallback() {
                @Override
                public void onSuccess(int requestId, Object data) {
                    BaseResponse response = (BaseResponse) data;
                    // A positive error_code is treated as success by this API; any other value
                    // shows the server's error_descr.
                    if (response.error_code > 0) {
                        ToastUtil.showMessage(PayPasswordSetActivity.this, "设置支付密码成功!");
                        finish();
                    } else {
                        ToastUtil.showMessage(PayPasswordSetActivity.this, response.error_descr);
                    }
                }

                @Override
                public void onFailure(int requestId, String error) {
                    ToastUtil.showResource(PayPasswordSetActivity.this, R.string.request_net_err);
                }

                @Override
                public void onStart() {
                    ProgressHelper.showDialog(PayPasswordSetActivity.this);
                }

                @Override
                public void onComplete() {
                    ProgressHelper.dismissDialog();
                }
            });
        }
    }

    /**
     * 验证原密码
     */
    private void submitOriginalPassword(final String password) {
        VerifyPayPasswordRequest request = new VerifyPayPasswordRequest();
        request.password = password;
        apiClient.request(request, new ApiCallback() {
            @Override
            public void onSuccess(int requestId, Object data) {
                BaseResponse response = (BaseResponse) data;
                if (response.error_code > 0) {
                    // Once the old password is verified, a new instance starts at the set step and
                    // this one finishes, so going back skips the old-password screen.
                    Intent intent = new Intent(PayPasswordSetActivity.this, PayPasswordSetActivity.class);
                    intent.putExtra("type", "set_password");
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.showMessage(PayPasswordSetActivity.this, response.error_descr);
                }
            }

            @Override
            public void onFailure(int requestId, String error) {
                ToastUtil.showResource(PayPasswordSetActivity.this, R.string.request_net_err);
            }

            @Override
            public void onStart() {
                ProgressHelper.showDialog(PayPasswordSetActivity.this);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }
        });
    }

    @Override
    public void onComplete() {
        // Called when the password view reports that input is complete; passwordType decides
        // whether to verify, carry the password forward, or submit.
        if ("original_password".equals(passwordType)) {
            submitOriginalPassword(passwordView.getPwd());
        } else if ("set_password".equals(passwordType)) {
            Intent intent = new Intent(this, PayPasswordSetActivity.class);
            intent.putExtra("type", "again_password");
            intent.putExtra("first_password", passwordView.getPwd());
            startActivity(intent);
            // Finishing keeps only the latest step on the back stack, so the first entry survives
            // only in the next intent's extras.
            finish();
        } else if ("again_password".equals(passwordType)) {
            submitSetPassword(passwordView.getPwd());
        } else {
            ToastUtil.showMessage(this, "异常操作");
        }
    }

    @Override
    public void onDelete() {
        passwordView.deleteLast();
    }

    @Override
    public void onNumberInput(String str) {
        // Each keyboard key value is handed to the password view, which holds the entered digits;
        // onDelete removes the last one.
        passwordView.setText(str);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("设置支付密码");
        passwordType = getIntent().getStringExtra("type");
        firstPassword = getIntent().getStringExtra("first_password");
        // titleView2 must already be assigned by createContentView before this runs; an unknown
        // type leaves the title unchanged.
        if ("set_password".equals(passwordType)) {
            titleView2.setText("请输入绿野支付密码");
        } else if ("original_password".equals(passwordType)) {
            titleView2.setText("请输入原绿野支付密码");
        } else if ("again_password".equals(passwordType)) {
            titleView2.setText("请再次输入绿野支付密码");
        }
    }

    @Override
    protected View createContentView() {
        View view = getLayoutInflater().inflate(R.layout.pay_password_set_layout, null);
        titleView2 = (TextView) view.findViewById(R.id.pay_password_set_title);
        passwordView = (PayNumberPwdTextView) view.findViewById(R.id.pay_password_set_editview_id);
        keyboardView = (NumberPwdKeyboardView) view.findViewById(R.id.pay_password_set_keyboard_view_id);
        // Registers this activity for the view's completion callback and for the keyboard's key
        // and delete callbacks.
        passwordView.setInputListener(this);
        keyboardView.setIOnKeyboardListener(this);
        return view;
    }
}
