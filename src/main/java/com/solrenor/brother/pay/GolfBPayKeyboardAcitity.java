/*
 * Shows a numeric keyboard panel at the bottom of the screen that collects a payment password,
 * checks it with the server and hands it back to the caller as the activity result. onCreate reads
 * the serialized request and amount from the launching intent and connects the keyboard and
 * password views to this activity as their listener. Each onResume reloads the account info. If no
 * payment password is set, that starts the bind-status check; otherwise it warns when the balance
 * is below the amount. Keyboard callbacks feed the password view, and completion triggers
 * submitPassword, which on success returns the password and the original request and closes the
 * panel. Progress dialogs are shown when each request starts and dismissed when it finishes.
 */
package com.solrenor.brother.pay;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.ApiRequest;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.Wallet;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.request.VerifyPayPasswordRequest;
import com.solrenor.brother.request.GetAccountInfoRequest;
import com.solrenor.brother.request.BindsRequest;
import com.solrenor.brother.match.UserInfo;
import com.solrenor.brother.match.PayInfoResponse;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.ui.user.BindPhoneNumActivity;
import com.solrenor.brother.widget.NumberPwdKeyboardView;
import com.solrenor.brother.widget.PayNumberPwdTextView;
import com.solrenor.brother.widget.ConfirmDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;

/** 支付密码输入面板 */
public class GolfBPayKeyboardAcitity extends BaseActivity implements
        NumberPwdKeyboardView.NumberPwdKeyboardListener, PayNumberPwdTextView.InputListener {
    /**
     * Serializable request passed in under the "request" extra; it is returned unchanged in the
     * result intent once the password is verified.
     */
    ApiRequest request; // 支付接口请求
    ImageView closeButton;
    TextView forgetPwdView;
    PayNumberPwdTextView passwordView;
    NumberPwdKeyboardView keyboardView;

    /**
     * Amount from the "money_num" extra, 0 when absent; loadPayInfo compares it with the wallet
     * balance.
     */
    float money;
    /**
     * Wallet info from the latest successful account-info load; it is replaced on every resume.
     */
    Wallet payInfo;
    
    /**
     * Runs the binds request off the UI thread, then shows one of three non-cancelable dialogs in
     * priority order: phone not bound, WeChat not bound, or both bound with an initial payment
     * password still to set. The cancel button in every branch closes this panel.
     */
    private void checkBindStatus() {
        new AsyncTask<String, Integer, Boolean>() {
            // Set in doInBackground and read in onPostExecute; both stay false unless the matching
            // list has at least one entry.
            boolean mobileBound = false, weixinBound = false;
            @Override
            protected Boolean doInBackground(String... params) {
                BindsRequest bindsRequest = new BindsRequest();
                UserInfo r = (UserInfo) apiClient.getDataWithType(bindsRequest, UserInfo.class);
                // A null response or an error_code of 0 or less returns FALSE, which only shows a
                // network-error toast and leaves the panel open without a dialog.
                if (r != null && r.error_code > 0) {
                    ArrayList<HashMap<String, String>> m = r.mobiles;
                    if (m != null && m.size() > 0) {
                        mobileBound = true;
                    }
                    m = r.weixins;
                    if (m != null && m.size() > 0) {
                        weixinBound = true;
                    }
                } else {
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            }
            
            protected void onPreExecute() {
                ProgressHelper.showDialog(GolfBPayKeyboardAcitity.this);
            }
            
            protected void onPostExecute(Boolean result) {
                ProgressHelper.dismissDialog();
                if (!result) {
                    ToastUtil.showMessage(GolfBPayKeyboardAcitity.this, "网络错误，请重试！");
                    return;
                }
                
                // Phone binding is tested first, so a user with neither binding only sees the
                // phone dialog and must come back after binding to reach the WeChat check.
                if (!mobileBound) {
                    final ConfirmDialog dialog = new ConfirmDialog(GolfBPayKeyboardAcitity.this);
                    dialog.setTitle("提示");
                    dialog.setMessage("您还没有绑定手机号，绑定手机号后再进行支付密码设置。");
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("绑定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent(GolfBPayKeyboardAcitity.this,BindPhoneNumActivity.class);
                            GolfBPayKeyboardAcitity.this.startActivity(intent);
                        }
                    });
                    dialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    });
                    dialog.show();
                    
                } else if (!weixinBound) {
                    final ConfirmDialog dialog = new ConfirmDialog(GolfBPayKeyboardAcitity.this);
                    dialog.setTitle("提示");
                    dialog.setMessage("您还没有绑定微信，绑定微信后再进行支付密码设置。");
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("绑定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Asks the installed WeChat app for user-info authorization with state
                            // "bind"; nothing here waits for the reply, and the dialog is already
                            // dismissed.
                            IWXAPI iwxapi = WXAPIFactory.createWXAPI(GolfBPayKeyboardAcitity.this, "YOUR_WEIXIN_APP_ID", true);
                            iwxapi.registerApp("YOUR_WEIXIN_APP_ID");
                            // Without WeChat installed only a toast appears, leaving the panel
                            // open with no dialog.
                            if (!iwxapi.isWXAppInstalled()) {
                                ToastUtil.showMessage(getApplicationContext(), "您未安装微信，或版本版本过低！");
                            } else {
                                SendAuth.Req req = new SendAuth.Req();
                                req.scope = "snsapi_userinfo";
                                req.state = "bind";
                                iwxapi.sendReq(req);
                            }
                        }
                    });
                    dialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    });
                    dialog.show();
                    
                } else {
                    final ConfirmDialog dialog = new ConfirmDialog(GolfBPayKeyboardAcitity.this);
                    dialog.setTitle("提示");
                    dialog.setMessage("为了保证您江湖钱包的安全，请设置江湖支付的初始支付密码！");
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("设置", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent(GolfBPayKeyboardAcitity.this, PayPhoneValidateActivity.class);
                            GolfBPayKeyboardAcitity.this.startActivity(intent);
                        }
                    });
                    dialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    });
                    dialog.show();
                }
            }
            
        }.execute();
    }

    /** 加载支付帐户信息 */
    private void loadPayInfo() {
        // Async account-info load. A response with a positive error_code stores the wallet and
        // branches on is_set_pay_password; any other response only shows its error_descr.
        GetAccountInfoRequest infoRequest = new GetAccountInfoRequest();
        apiClient.requestAsync(infoRequest, PayInfoResponse.class, new ApiCallback() {
            @Override
            public void onFailure(int errorCode, String errorDescr) {
                ToastUtil.showResource(GolfBPayKeyboardAcitity.this, R.string.request_net_err);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onStart() {
                ProgressHelper.showDialog(GolfBPayKeyboardAcitity.this);
            }

            @Override
            public void onSuccess(int code, Object obj) {
                PayInfoResponse pir = (PayInfoResponse) obj;
                if (pir.error_code > 0) {
                    payInfo = pir.info;
                    if (payInfo.is_set_pay_password == 0) { // 还没有设置过支付密码
                        checkBindStatus();
                    } else { // 检查余额，不足时给出提示
                        // The balance arrives as a string and is parsed before comparing. For
                        // example, money 50 against balance "30.5" opens the shortage dialog, and
                        // closing it closes the panel. With enough balance nothing is shown and
                        // the user types the password.
                        if(money > NumberParser.parseFloat(payInfo.money)) {
                            PayDialogs.diamondShortageDialog(GolfBPayKeyboardAcitity.this).setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    onBackPressed();
                                }
                            });
                        }
                    }
                } else {
                    ToastUtil.showMessage(GolfBPayKeyboardAcitity.this, pir.error_descr);
                }
            }
        });
    }

    /** 提交密码 */
    private void submitPassword(String pwd) {
        // Verifies the entered password with the server. A positive error_code sets RESULT_OK with
        // the "password" and "request" extras and closes the panel. Any other code shows the
        // server message and clears the input so the user can retry.
        VerifyPayPasswordRequest r = new VerifyPayPasswordRequest();
        r.password = pwd;
        apiClient.request(r, new ApiCallback() {
            @Override
            public void onFailure(int errorCode, String errorDescr) {
                ToastUtil.showResource(GolfBPayKeyboardAcitity.this, R.string.request_net_err);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onStart() {
                ProgressHelper.showDialog(GolfBPayKeyboardAcitity.this);
            }

            @Override
            public void onSuccess(int code, Object obj) {
                BaseResponse br = (BaseResponse) obj;
                if (br.error_code > 0) { // 支付密码验证成功
                    Intent intent = new Intent();
                    intent.putExtra("password", passwordView.getPwd());
                    intent.putExtra("request", request);
                    setResult(RESULT_OK, intent);
                    onBackPressed(); // 关闭支付面板
                } else { // 支付密码验证失败，重新输入密码
                    ToastUtil.showMessage(GolfBPayKeyboardAcitity.this, br.error_descr);
                    passwordView.clearText();
                }
            }
        });
    }

    @Override
    public void onComplete() {
        // Listener callback that submits whatever password the password view currently holds.
        submitPassword(passwordView.getPwd());
    }

    @Override
    public void onDelete() {
        // Delete key removes the last entered character from the password view.
        passwordView.deleteLast();
    }

    @Override
    public void onNumberInput(String number) {
        passwordView.setText(number);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(0,R.anim.activity_bottomup_out_anim);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both values come from the launching intent and are set before the first onResume uses
        // them.
        request = (ApiRequest) getIntent().getSerializableExtra("request");
        money = getIntent().getFloatExtra("money_num", 0);

        // The inflated panel is pinned to the bottom with WRAP_CONTENT height inside a full-screen
        // frame carrying the black_20_drawable background, so the previous screen's area is
        // covered by that background.
        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundResource(R.drawable.black_20_drawable);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        layout.addView(getLayoutInflater().inflate(
                R.layout.golfb_pay_keyboard_layout, null), lp);
        setContentView(layout);

        closeButton = (ImageView) findViewById(R.id.golfb_pay_keyboard_close_btn);
        passwordView = (PayNumberPwdTextView) findViewById(R.id.golfb_pay_keyboard_editview_id);
        passwordView.setInputListener(this);
        forgetPwdView = (TextView) findViewById(R.id.golfb_pay_keyboard_forgetpwd_id);
        // Posted so it runs after layout, when passwordView has a real width. The right margin
        // becomes half of the leftover width; for example, a screen of 1080 and a box of 900 give
        // 90, which lines the forgot link up with the box's right edge when the box is centered.
        passwordView.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) forgetPwdView
                        .getLayoutParams();
                params.rightMargin = (screenWidth - passwordView.getWidth()) / 2;
                forgetPwdView.requestLayout();
            }
        });
        
        keyboardView = (NumberPwdKeyboardView) findViewById(R.id.golfb_pay_keyboard_view_id);
        keyboardView.setIOnKeyboardListener(this);
        // Only digits are entered, so the decimal key is hidden.
        keyboardView.hideDotKey();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        forgetPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GolfBPayKeyboardAcitity.this,PayPhoneValidateActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        // Reloading on each resume means that coming back from the bind or password-setting
        // screens re-runs the checks against the new account state.
        super.onResume();
        // 检查是否有支付密码
        loadPayInfo();
    }

}
