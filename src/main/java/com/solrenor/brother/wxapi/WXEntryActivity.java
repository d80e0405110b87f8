/*
 * Receives WeChat SDK results for login, binding, sharing and payment, and turns them into server
 * requests and in-app broadcasts. onCreate and onNewIntent hand the incoming intent to the SDK,
 * which dispatches the response to onResp. onResp switches on the error code, then on the response
 * type. An auth code goes to handleAuthResult, which exchanges it in the background for a
 * WechatAuth and then, by the request state, runs loginWeixin against the stored auth info or
 * bindWeixin with the fetched one. Share and pay results only broadcast through WxResultBroadcasts
 * and close the screen, and each network step shows a progress dialog that is dismissed when the
 * step ends.
 */
package com.solrenor.brother.wxapi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.emoji.SessionManager;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.model.WechatAuth;
import com.solrenor.brother.push.PushServiceLauncher;
import com.solrenor.brother.request.AppLoginRequest;
import com.solrenor.brother.request.BindWeixinRequest;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.ui.user.BindPhoneNumActivity;
import com.solrenor.brother.ui.user.WeixinAuthHelper;
import com.solrenor.brother.util2.Logger;
import com.solrenor.brother.util2.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录、分享、支付回调界面。
 *
 * 在本界面获取微信分发过来的动作结果(PayResp、SendMessageToWX.Resp、SendAuth.Resp)，
 * 处理登录与绑定，并发出广播来反馈结果。
 */

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * Created in onCreate; onNewIntent relies on it already being set when a later intent arrives.
     */
    private IWXAPI api;  // IWXAPI提供了微信SDK所有对外的接口

    /**
     * Sends the fetched WeChat token and profile in a bind request. A positive error_code is the
     * success branch here and starts a background auto-login through SessionManager; any other
     * code shows the server's description. onComplete finishes the activity whatever the outcome.
     */
    private void bindWeixin(WechatAuth result) {
        BindWeixinRequest request = new BindWeixinRequest();
        request.apptype = "weixin";
        request.token = result.access_token;
        // expires_in is sent as its decimal string, e.g. 30 becomes "30".
        request.expires = "" + result.expires_in;
        request.openid = result.openid;
        request.unionid = result.unionid;
        request.nickname = result.nickname;
        request.headimgurl = result.headimgurl;
        request.sex = result.sex;
        apiClient.request(request, new ApiCallback() {

            @Override
            public void onStart() {
                super.onStart();
                ProgressHelper.showDialog(WXEntryActivity.this);
            }

            @Override
            public void onSuccess(int code, Object data) {
                final BaseResponse response = (BaseResponse) data;
                if (response.error_code > 0) {
                    new AsyncTask<Boolean, Integer, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Boolean... booleans) {
                            SessionManager manager = new SessionManager(getApplicationContext());
                            boolean success = manager.autoLogin();
                            return success;
                        }

                        @Override
                        protected void onPostExecute(Boolean bool) {
                            // The dialog stays up until auto-login ends, whatever its result.
                            ProgressHelper.dismissDialog();
                        }
                    }.execute();

                } else {
                    ToastUtil.showMessage(getApplicationContext(), response.error_descr);
                    ProgressHelper.dismissDialog();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Network failures show a generic network-error string rather than any server
                // message.
                ProgressHelper.dismissDialog();
                ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                finish();
            }
        });
    }

    /**
     * Logs in with the auth info read back from UserPrefs rather than a passed-in result, so that
     * JSON must already be stored when this runs. If reading it gives null, no request is sent.
     */
    private void loginWeixin() {
        final WechatAuth result = (WechatAuth) JsonUtils.fromJson(UserPrefs.getWeixinAuthInfo(getApplicationContext()), WechatAuth.class);
        if (result != null) {
            Logger.info("expires_in = " + result.expires_in + " openid = " + result.openid + " nickname = "
                    + result.nickname + " headimgurl = " + result.headimgurl);
            AppLoginRequest request = new AppLoginRequest();
            request.apptype = "weixin";
            request.token = result.access_token;
            request.expires = "" + result.expires_in;
            request.openid = result.openid;
            request.unionid = result.unionid;
            request.nickname = result.nickname;
            request.headimgurl = result.headimgurl;
            request.sex = result.sex;
            // Passing UserInfoResponse.class means onSuccess receives that type, which is why it
            // can cast data directly.
            apiClient.requestAsync(request, UserInfoResponse.class, new ApiCallback() {

                @Override
                public void onStart() {
                    super.onStart();
                    ProgressHelper.showDialog(WXEntryActivity.this);
                }

                @Override
                public void onSuccess(int code, Object data) {
                    final UserInfoResponse resp = (UserInfoResponse) data;
                    Logger.info("nickname = " + resp.nickname + " mobile = " + resp.mobile);
                    // A positive error_code is the success case: uid, sid, login state and the
                    // whole profile are stored, and push is started under the uid as a string
                    // before routing.
                    if (resp.error_code > 0) {
                        UserPrefs.setUid(WXEntryActivity.this, resp.uid);
                        UserPrefs.setSid(WXEntryActivity.this, resp.sid);
                        UserPrefs.setLoginState(WXEntryActivity.this, true);
                        UserPrefs.saveUserInfo(WXEntryActivity.this, resp);
                        PushServiceLauncher.startPush(getApplicationContext(), resp.uid+"");

                        // Accounts without a mobile number go to phone binding, tagged with the
                        // from extra "weixinlogin"; the rest go home.
                        if (StringUtils.isEmpty(resp.mobile)) {
                            Intent intent = new Intent(WXEntryActivity.this, BindPhoneNumActivity.class);
                            intent.putExtra("from", "weixinlogin");
                            startActivity(intent);
                        } else {
                            goHome();
                        }
                    } else if (!TextUtils.isEmpty(resp.error_descr)) {
                        ToastUtil.showMessage(WXEntryActivity.this, resp.error_descr);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    ProgressHelper.dismissDialog();
                    // finish is only requested if the activity is not already finishing.
                    if (!isFinishing()) {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Turns the code WeChat returned into user info, then routes on state. An empty code fails at
     * once with a toast and finish; otherwise the exchange runs off the main thread behind a
     * progress dialog. A null result also fails that way; state "login" or "bind" picks the next
     * request, and any other state just closes the screen.
     */
    private void handleAuthResult(final String state, final String code) {
        Logger.info("state = " + state);

        final WeixinAuthHelper helper = new WeixinAuthHelper(WXEntryActivity.this);

        // 获取令牌与取用户信息组合为异步任务，在获取到用户信息后再进行下一步处理，若需拿到用户信息，则在WechatAuth中取。
        AsyncTask<String, Integer, WechatAuth> task = new AsyncTask<String, Integer, WechatAuth>() {

            @Override
            protected WechatAuth doInBackground(String... params) {
                // params[0] is the code passed to execute below.
                return helper.fetchWeixinUserInfo(params[0]);
            }

            @Override
            protected void onPostExecute(WechatAuth result) {
                super.onPostExecute(result);
                ProgressHelper.dismissDialog();
                Logger.info("result = " + result);
                if (result == null) {
                    ToastUtil.showMessage(getApplicationContext(), "授权失败");
                    finish();
                    return;
                }

                // Only the bind path uses the fetched result directly; login reads the auth info
                // back from preferences.
                if (state.equals("login")) {
                    loginWeixin();
                } else if (state.equals("bind")) {
                    bindWeixin(result);
                } else {
                    finish();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressHelper.showDialog(WXEntryActivity.this);

            }
        };

        if(!StringUtils.isEmpty(code)){
            task.execute(code);
        }else{
            ToastUtil.showMessage(getApplicationContext(), "授权失败");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The false argument turns off the SDK's signature check for this API instance.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // Parses the launch intent and dispatches its payload to onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);

        // setIntent keeps getIntent in step with the newest intent before it is handed to the SDK.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq){
        baseReq.getType();
    }

    @Override
    public void onResp(BaseResp baseResp){
        // Dispatch is on errCode first and the concrete response type second, so one error branch
        // covers auth, share and pay alike.
        switch(baseResp.errCode){
            case BaseResp.ErrCode.ERR_OK: // 正确返回
                // Unlike share and pay, the auth branch does not finish here; closing is left to
                // the paths started by handleAuthResult.
                if(baseResp instanceof SendAuth.Resp){
                    SendAuth.Resp newResp = (SendAuth.Resp) baseResp;
                    //获取微信传回的code
                    String code = newResp.code;
                    handleAuthResult(newResp.state, code);
                    WxResultBroadcasts.sendResultBroadcast(this, "action_wx_result_login_success", true);
                } else if(baseResp instanceof SendMessageToWX.Resp){
                    // 分享回调处理
                    ToastUtil.showMessage(getApplicationContext(), "发送成功");
                    WxResultBroadcasts.sendResultBroadcast(this, "action_wx_result_share_success", true);
                    finish();
                } else if(baseResp instanceof PayResp){
                    WxResultBroadcasts.sendResultBroadcast(this, "action_wx_result_pay_success", true);
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消
                // Only a cancelled payment is broadcast; a cancelled login or share just closes
                // the screen.
                if(baseResp instanceof PayResp){
                    WxResultBroadcasts.sendResultBroadcast(this, "action_wx_result_pay_fail", true);
                }
                finish();
                break;
            // Other error codes fall to the default case, which reports a failed payment and closes the screen.
            case BaseResp.ErrCode.ERR_AUTH_DENIED: // 授权失败
                // Denied authorization closes the screen without any broadcast.
                finish();
                break;
            default:
                if(baseResp instanceof PayResp){
                    WxResultBroadcasts.sendResultBroadcast(this, "action_wx_result_pay_fail", true);
                }
                finish();
                break;
        }
    }
}
