/*
 * Shows a bound phone number or WeChat account, chosen by the "type" extra, and lets the user
 * unbind it. createContentView reads every extra and binds the views, and onCreate fills the icon
 * and texts from those fields. Tapping unbind either toasts a supplied refusal message or sends
 * the matching unbind request. On success, locally stored credentials are cleared only when they
 * belong to the account just unbound, and then the screen closes.
 */
package com.solrenor.brother.ui.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.model.WechatAuth;
import com.solrenor.brother.request.UnbindMobileRequest;
import com.solrenor.brother.request.UnbindWeixinRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.ToastUtil;

public class UnBindActivity extends BaseTitleActivity{
	private String mobile;
	private String nickname;
    private String userId;
    /**
     * Defaults to 0 when the extra is absent. onCreate shows the WeChat display for any value
     * other than 1, but onClick sends a request only for 1 or 2, so any other value shows WeChat
     * text and does nothing on tap.
     */
    private int bindType;   // 1,手机，2,微信
    /**
     * When non-empty, this message is toasted instead of sending any request, so the unbind cannot
     * proceed.
     */
    private String disableUnbindTips;

	private ImageView iconView;
	private TextView titleText;
	private TextView tipsText;
	private TextView unbindButton;
	
	@Override
	protected View createContentView() {
		// All extras are read here along with the view binding, and onCreate relies on these
		// fields being set.
		mobile = getIntent().getStringExtra("mobile");
        nickname = getIntent().getStringExtra("nickname");
        userId = getIntent().getStringExtra("id");
        bindType = getIntent().getIntExtra("type", 0);
        disableUnbindTips = getIntent().getStringExtra("disable_unbind_tips");

		View contentView = getLayoutInflater().inflate(R.layout.unbind_phone_or_weixin_layout, null);
		iconView = (ImageView) contentView.findViewById(R.id.image);
		titleText = (TextView)contentView.findViewById(R.id.mobile_or_weixin);
		
		tipsText = (TextView)contentView.findViewById(R.id.mobile_or_weixin_tips);
		
		unbindButton = (TextView)contentView.findViewById(R.id.unbind_btn);
		unbindButton.setOnClickListener(this);
		return contentView;
	}
	
	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (bindType == 1) {
			iconView.setImageResource(R.drawable.unbind_mobile_tips_icon);
			// The icon width is a quarter of the screen, and the height keeps a 220:260
			// width-to-height ratio. For example, screenWidth 1080 gives a width of 270 and a
			// height of 270 / 220 * 260 = 319.09, cast to 319. Dividing in float keeps the
			// fraction until the final cast.
			iconView.getLayoutParams().width = screenWidth / 4;
			iconView.getLayoutParams().height = (int) (screenWidth / 4f /220 * 260);
			
			titleText.setText("手机号: " + mobile);
			tipsText.setText("绑定手机号后，你不仅可以获得高尔夫江湖的个性化推荐，还可以使用手机号登录哦。");
		} else {
			iconView.setImageResource(R.drawable.unbind_weixin_tips_icon);
			iconView.getLayoutParams().width = screenWidth / 4;
			iconView.getLayoutParams().height = (int) (screenWidth / 4f /220 * 260);
			
			titleText.setText("微信: " + nickname);
			tipsText.setText("你已绑定微信，现在你不仅可以使用与微信相关的功能，并且可以找到更多的微信好友。");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Matches by view id rather than by reference, unlike RegisterDetailActivity.
		if (v.getId() == R.id.unbind_btn) {
		    if(!StringUtils.isEmpty(disableUnbindTips)){
                ToastUtil.showMessage(getApplicationContext(), disableUnbindTips);
            }else {
                if (bindType == 1) {
                    UnbindMobileRequest request = new UnbindMobileRequest();
                    request.id = userId;
                    request.mobile = mobile;
                    apiClient.request(request, new ApiCallback() {
                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            // A network failure only toasts a generic error, and the screen stays
                            // open for another try.
                            ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
                        }

                        @Override
                        public void onSuccess(int statusCode, Object object) {
                            BaseResponse response = (BaseResponse) object;
                            // A positive error_code counts as success, the same convention used by
                            // the other requests here.
                            if (response.error_code > 0) {
                                ToastUtil.showMessage(getApplicationContext(), "解绑成功");
                                // The stored login username and password are cleared only when
                                // they equal the unbound phone number, so a different stored login
                                // is left intact.
                                String username = UserPrefs.getUsername(getApplicationContext());
                                if (username != null && username.equals(mobile)) {
                                    UserPrefs.setUsername(getApplicationContext(), "");
                                    UserPrefs.setUserpwd(getApplicationContext(), "");
                                }
                                finish();
                            } else {
                                // On rejection, the server's description is toasted and the
                                // activity stays open.
                                ToastUtil.showMessage(getApplicationContext(), response.error_descr);
                            }
                        }
                    });
                } else if (bindType == 2) {
                    UnbindWeixinRequest request = new UnbindWeixinRequest();
                    request.id = userId;
                    request.nickname = nickname;
                    apiClient.request(request, new ApiCallback() {
                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                            // A network failure only toasts a generic error, and the screen stays
                            // open.
                            ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
                        }

                        @Override
                        public void onSuccess(int statusCode, Object object) {
                            BaseResponse response = (BaseResponse) object;
                            if (response.error_code > 0) {
                                ToastUtil.showMessage(getApplicationContext(), "解绑成功");
                                // The null checks below cover a stored value that is absent or
                                // cannot be parsed; in either case nothing is cleared.
                                String weixinAuthInfo = UserPrefs.getWeixinAuthInfo(getApplicationContext());
                                WechatAuth wechatAuth = (WechatAuth) JsonUtils.fromJson(weixinAuthInfo, WechatAuth.class);
                                if (wechatAuth != null && wechatAuth.nickname != null && wechatAuth.nickname.equals(nickname)) {
                                    // 解绑的是同一个用户时，才清除本地存的用户信息
                                    UserPrefs.setWeixinAuthInfo(getApplicationContext(), "");
                                }
                                finish();
                            } else {
                                ToastUtil.showMessage(getApplicationContext(), response.error_descr);
                            }
                        }
                    });
                }
            }
		}
	}

}
