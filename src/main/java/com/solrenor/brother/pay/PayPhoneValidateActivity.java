/*
 * Verifies the user by SMS code before allowing a new pay password. On creation it fetches the
 * account's bound mobile numbers, shows each one masked as a row, and keeps the selected number in
 * phoneNumber. Sending a code requests one for that number and, on success, runs a blocking
 * 120-second countdown on a TaskRunner thread that posts label updates through a Handler.
 * Confirming sends the number and the typed code, and a positive result opens
 * PayPasswordSetActivity at its set step and closes this screen.
 */
package com.solrenor.brother.pay;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.match.UserInfo;
import com.solrenor.brother.request.BindsRequest;
import com.solrenor.brother.request.RequestCodeRequest;
import com.solrenor.brother.request.UserCodeVerifyRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.TaskRunner;
import com.solrenor.brother.util2.ToastUtil;

import java.util.ArrayList;

/**
 * 手机号码验证
 */
public class PayPhoneValidateActivity extends BaseTitleActivity {

    /**
     * 电话号码布局
     */
    LinearLayout phoneListLayout;

    /**
     * 验证码
     */
    EditText codeEdit;

    /**
     * 发送验证码按钮
     */
    TextView sendCodeView;

    /**
     * 确定按钮
     */
    Button confirmButton;

    /**
     * 选择的电话号码
     */
    String phoneNumber;

    /**
     * Shared by all instances; the countdown posts every change to sendCodeView through it instead
     * of touching the view from its worker thread.
     */
    private static Handler handler = new Handler();

    /**
     * 倒计时
     */
    int countdown = 120;

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // Blocks its calling thread for up to about 120 seconds, so it must run off the UI thread,
        // as sendIdentifyCode arranges through TaskRunner.
        countdown = 120;
        handler.post(new Runnable() {
            public void run() {
                sendCodeView.setClickable(false);
            }
        });
        // Each pass posts a label update and then sleeps one second, so the countdown spans about
        // 120 passes; it stops early once the activity is finishing.
        while (countdown >= 1 && !isFinishing()) {
            handler.post(new Runnable() {
                public void run() {
                    // 所有更新UI的代码开始于: run(){...}
                    sendCodeView.setText("发送验证码(" + countdown + "s)");
                    sendCodeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                }
            });
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Decremented after the sleep; a posted label reads this field when it runs, not when
            // it was posted.
            countdown--;
        }
        // Restores the clickable label and its larger text size once the countdown ends or the
        // activity finishes.
        handler.post(new Runnable() {
            public void run() {
                // 所有更新UI的代码开始于: run(){...}
                sendCodeView.setText("发送验证码");
                sendCodeView.setClickable(true);
                sendCodeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            }
        });
    }

    /**
     * 显示电话号码
     */
    private void showPhoneNumbers(final ArrayList<String> phoneNumbers) {
        // Cleared first so that row indexes in the layout match positions in phoneNumbers, which
        // the row click handler relies on.
        phoneListLayout.removeAllViews();
        for (int i = 0; i < phoneNumbers.size(); i++) {
            String phoneNumber = phoneNumbers.get(i);
            StringBuffer phone = new StringBuffer();
            for (int j = 0; j < phoneNumber.length(); j++) {
                char oneChar = phoneNumber.charAt(j);
                // Characters at indexes 3 to 6 are masked, so 12345678901 shows as 123****8901; a
                // shorter string masks only the positions it has.
                if (j >= 3 && j <= 6) {
                    phone.append('*');
                } else {
                    phone.append(oneChar);
                }
            }
            String showPhoneNumber = phone.toString();
            final TextView phoneView = new TextView(this);
            phoneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            phoneView.setTextColor(getResources().getColor(R.color.color_666666));
            phoneView.setSingleLine();
            phoneView.setEllipsize(TextUtils.TruncateAt.END);
            phoneView.setCompoundDrawablePadding(DensityUtil.dip2px(this, 5));
            SpannableString ss = new SpannableString(showPhoneNumber);
            // Only the masked number is colored; it sits between the fixed prefix and suffix text
            // appended around it.
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_0099ff)), 0, showPhoneNumber.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            phoneView.setText("请输入手机号");
            phoneView.append(ss);
            phoneView.append("收到的验证码");
            // A 20 dp square shared by this row's icon and by every icon the click handler sets
            // later.
            final Rect bounds = new Rect(0, 0, DensityUtil.dip2px(this, 20), DensityUtil.dip2px(this, 20));
            // Check icons are drawn only when there is more than one number to pick from.
            if (phoneNumbers.size() > 1) {
                Drawable drawable = getResources().getDrawable(i == 0 ? R.drawable.gamble_item_check_checked : R.drawable.gamble_item_check_normal);
                drawable.setBounds(bounds);
                phoneView.setCompoundDrawables(null, null, drawable, null);
            }
            if (i == 0) {
                phoneNumber = phoneNumbers.get(i);
            } else {
                phoneNumber = "";
            }
            this.phoneNumber = phoneNumber;
            phoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With one number there is nothing to switch, so taps are ignored.
                    if (phoneNumbers.size() == 1) {
                        return;
                    }
                    // Clears every row's icon before checking the tapped one, so exactly one row
                    // looks selected.
                    for (int i = 0; i < phoneListLayout.getChildCount(); i++) {
                        Drawable drawable = getResources().getDrawable(R.drawable.gamble_item_check_normal);
                        drawable.setBounds(bounds);
                        TextView view = (TextView) phoneListLayout.getChildAt(i);
                        view.setCompoundDrawables(null, null, drawable, null);
                    }
                    Drawable drawable = getResources().getDrawable(R.drawable.gamble_item_check_checked);
                    drawable.setBounds(bounds);
                    phoneView.setCompoundDrawables(null, null, drawable, null);
                    // The tapped row's position in the layout indexes back into phoneNumbers to
                    // pick the unmasked number.
                    PayPhoneValidateActivity.this.phoneNumber = phoneNumbers.get(phoneListLayout.indexOfChild(phoneView));
                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = DensityUtil.dip2px(this, 10);
            phoneListLayout.addView(phoneView, layoutParams);
            // The first row starts checked, so its number is the one used until another row is tapped.
            this.phoneNumber = phoneNumbers.get(0);
        }
    }

    /**
     * 获取手机号
     */
    private void fetchPhoneNumbers() {
        BindsRequest bindsRequest = new BindsRequest();
        // The response is parsed as UserInfo; mobiles holds maps whose "mobile" entry is the
        // number.
        apiClient.requestAsync(bindsRequest, UserInfo.class, new ApiCallback() {
            @Override
            public void onSuccess(int requestId, Object data) {
                UserInfo userInfo = (UserInfo) data;
                // Needs a positive error_code and at least one bound number. Otherwise, as on a
                // network failure, the screen closes because there is nothing to verify.
                if (userInfo.error_code > 0 && userInfo.mobiles.size() > 0) {
                    ArrayList<String> phoneNumbers = new ArrayList<String>();
                    for (int i = 0; i < userInfo.mobiles.size(); i++) {
                        phoneNumbers.add(userInfo.mobiles.get(i).get("mobile"));
                    }
                    showPhoneNumbers(phoneNumbers);
                } else {
                    ToastUtil.showMessage(PayPhoneValidateActivity.this, "获取手机号失败！");
                    finish();
                }
            }

            @Override
            public void onFailure(int requestId, String error) {
                ToastUtil.showMessage(PayPhoneValidateActivity.this, "获取手机号失败！");
                finish();
            }

            @Override
            public void onStart() {
                ProgressHelper.showDialog(PayPhoneValidateActivity.this);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }
        });
    }

    /**
     * 提交验证码
     */
    private void submitIdentifyCode() {
        String code = codeEdit.getText().toString();
        // The selected number is checked before the code, so when both are empty only the number
        // message shows.
        if (StringUtils.isEmpty(phoneNumber)) {
            ToastUtil.showMessage(this, "手机号不能为空！");
        } else if (StringUtils.isEmpty(code)) {
            ToastUtil.showMessage(this, "验证码不能为空！");
        } else {
            UserCodeVerifyRequest verifyUserRequest = new UserCodeVerifyRequest();
            verifyUserRequest.mobile = phoneNumber;
            verifyUserRequest.code = code;
            // Verifies the code against the selected number; the progress dialog shows while the
            // request runs.
            apiClient.request(verifyUserRequest, new ApiCallback() {
                @Override
                public void onSuccess(int requestId, Object data) {
                    BaseResponse response = (BaseResponse) data;
                    // A positive error_code means the code matched; the set step follows directly,
                    // with no old-password check.
                    if (response.error_code > 0) {
                        Intent intent = new Intent(PayPhoneValidateActivity.this, PayPasswordSetActivity.class);
                        intent.putExtra("type", "set_password");
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.showMessage(PayPhoneValidateActivity.this, response.error_descr);
                    }
                }

                @Override
                public void onFailure(int requestId, String error) {
                    ToastUtil.showResource(PayPhoneValidateActivity.this, R.string.request_net_err);
                }

                @Override
                public void onStart() {
                    ProgressHelper.showDialog(PayPhoneValidateActivity.this);
                }

                @Override
                public void onComplete() {
                    ProgressHelper.dismissDialog();
                }
            });
        }
    }

    private void sendIdentifyCode() {
        // If StringUtils.isPhoneNumber rejects the selected number, no request is sent and no
        // countdown starts.
        if (!StringUtils.isPhoneNumber(phoneNumber)) {
            ToastUtil.showResource(this, R.string.input_mobile_error);
        } else {
            RequestCodeRequest requestCodeRequest = new RequestCodeRequest();
            // The code request takes the number in its name field.
            requestCodeRequest.name = phoneNumber;
            apiClient.request(requestCodeRequest, new ApiCallback() {
                private void startTimer() {
                    // Applies to the calling TaskRunner thread, lowering its priority for the
                    // countdown that follows.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    startCountdown();
                }

                @Override
                public void onSuccess(int requestId, Object data) {
                    BaseResponse response = (BaseResponse) data;
                    if (response.error_code > 0) {
                        // The countdown runs on TaskRunner because startCountdown sleeps between
                        // updates; running it inline would block this callback for the whole
                        // countdown.
                        TaskRunner.getInstance().submit(() -> startTimer());
                    } else {
                        ToastUtil.showMessage(PayPhoneValidateActivity.this, response.error_descr);
                    }
                }

                @Override
                public void onFailure(int requestId, String error) {
                    ToastUtil.showResource(PayPhoneValidateActivity.this, R.string.request_net_err);
                }

                @Override
                public void onStart() {
                    // Keeps ApiCallback's own start and completion handling before showing and
                    // hiding the progress dialog.
                    super.onStart();
                    ProgressHelper.showDialog(PayPhoneValidateActivity.this);
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    ProgressHelper.dismissDialog();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handling runs first; then the two views this activity registered in
        // createContentView are told apart by id.
        super.onClick(v);
        if (v.getId() == R.id.pay_phone_validate_send_identify_code) {
            sendIdentifyCode();
        } else if (v.getId() == R.id.pay_phone_validate_confirm_btn) {
            submitIdentifyCode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("手机验证");
        // The number list loads as soon as the screen is created; the content views must already
        // exist, since showPhoneNumbers fills phoneListLayout.
        fetchPhoneNumbers();
    }

    @Override
    protected View createContentView() {
        View view = getLayoutInflater().inflate(R.layout.pay_phone_validate_layout, null);

        /**电话号码布局*/
        phoneListLayout = (LinearLayout) view.findViewById(R.id.pay_phone_validate_phonenum_layout);

        /**验证码*/
        codeEdit = (EditText) view.findViewById(R.id.pay_phone_validate_identify_code_edit);

        /**发送验证码按钮*/
        sendCodeView = (TextView) view.findViewById(R.id.pay_phone_validate_send_identify_code);

        /**确定按钮*/
        confirmButton = (Button) view.findViewById(R.id.pay_phone_validate_confirm_btn);

        // Both controls route to onClick above, which tells them apart by view id.
        sendCodeView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        return view;
    }
}
