package com.solrenor.brother.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solrenor.brother.MyApplication;
import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.request.BindMobileRequest;
import com.solrenor.brother.request.RequestCodeRequest;
import com.solrenor.brother.request.ResetCodeRequest;
import com.solrenor.brother.request.ResetPasswordRequest;
import com.solrenor.brother.ui.GolfActivity;
import com.solrenor.brother.ui.WelcomeActivity;
import com.solrenor.brother.ui.me.AccountSecurityActivity;
import com.solrenor.brother.ui.me.NSetting;
import com.solrenor.brother.ui.user.BindPhoneNumActivity;
import com.solrenor.brother.ui.user.ForgetPasswordActivity;
import com.solrenor.brother.ui.user.LoginBrotherActivity;
import com.solrenor.brother.ui.user.LoginMainActivity;
import com.solrenor.brother.ui.user.RegisterActivity;
import com.solrenor.brother.ui.user.RegisterDetailActivity;
import com.solrenor.brother.ui.user.UnBindActivity;
import com.solrenor.brother.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import start.Screens;
import start.SignIn;
import stubs.Accounts;
import stubs.ApiStub;
import stubs.Weixin;

/** Start-up and accounts: each from its screen through the app's code to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ApiStub.start();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Activity open(Class<? extends Activity> cls) {
        return Screens.open(new Intent(app, cls));
    }

    /** Opens the screen the app starts next, checking which one it is. */
    private static Activity next(Class<? extends Activity> cls) {
        Intent it = Screens.nextStarted(15000);
        assertNotNull("nothing started, expected " + cls.getSimpleName(), it);
        assertEquals(cls.getName(), it.getComponent().getClassName());
        return cls == GolfActivity.class ? null : Screens.open(it);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Waits until a new code has gone to the phone (the stand-in's log stands in for the SMS). */
    private static String newCode(String phone, String old) {
        String[] code = new String[1];
        assertTrue("no code sent to " + phone, Screens.waitFor(() -> (code[0] = Accounts.codeSentTo(phone)) != null && !code[0].equals(old), 10000));
        return code[0];
    }

    @Test
    public void logInWithOwnAccountReachesHome() {
        UserInfoResponse user = SignIn.register("13911110001", "pw111111", "Ann");
        click(open(LoginMainActivity.class), R.id.login_main_brother_login_btn);
        Activity login = next(LoginBrotherActivity.class);
        type(login, R.id.username, "13911110001");
        type(login, R.id.password, "pw111111");
        click(login, R.id.loginbtn);
        next(GolfActivity.class);
        assertTrue(app.isUserLoggedIn());
        assertEquals(user.uid, UserPrefs.getUid(app));
    }

    @Test
    public void weixinLoginWithoutWeixinSaysSo() {
        click(open(LoginMainActivity.class), R.id.login_main_weixin_login_btn);
        assertEquals("您未安装微信，或版本版本过低！", ShadowToast.getTextOfLatestToast());
        assertFalse(app.isUserLoggedIn());
    }

    @Test
    public void emptyOrWrongPasswordIsShownAndStaysOnLogin() {
        SignIn.register("13911110002", "pw222222", "Bea");
        Activity login = open(LoginBrotherActivity.class);
        TextView tip = login.findViewById(R.id.errortip);
        type(login, R.id.username, "13911110002");
        click(login, R.id.loginbtn);
        assertEquals(login.getString(R.string.passwordempty), tip.getText().toString());
        type(login, R.id.password, "nope");
        click(login, R.id.loginbtn);
        assertTrue(Screens.waitFor(() -> "用户名或密码错误".contentEquals(tip.getText()), 10000));
        assertFalse(app.isUserLoggedIn());
    }

    @Test
    public void registerWithCodeThenNicknameReachesHome() {
        Activity reg = open(RegisterActivity.class);
        type(reg, R.id.regusername, "13911110003");
        click(reg, R.id.next);
        Activity detail = next(RegisterDetailActivity.class);
        type(detail, R.id.regcheckcode, newCode("13911110003", null));
        type(detail, R.id.regpassword, "pw333333");
        type(detail, R.id.regnickname, "Cal");
        click(detail, R.id.regbtn);
        next(GolfActivity.class);
        assertTrue(app.isUserLoggedIn());
        UserInfoResponse again = SignIn.login("13911110003", "pw333333");
        assertEquals(again.uid, UserPrefs.getUid(app));
        assertEquals("Cal", again.nickname);
    }

    @Test
    public void forgottenPasswordIsResetWithCode() {
        SignIn.register("13911110004", "old44444", "Dan");
        String regCode = Accounts.codeSentTo("13911110004");
        click(open(LoginBrotherActivity.class), R.id.forget_password);
        Activity forget = next(ForgetPasswordActivity.class);
        type(forget, R.id.mail_or_phone_edit, "13911110004");
        click(forget, R.id.send_code);
        type(forget, R.id.code, newCode("13911110004", regCode));
        type(forget, R.id.new_password, "new44444");
        click(forget, R.id.modify_pwd_btn);
        assertTrue(Screens.waitFor(forget::isFinishing, 10000));
        assertTrue(SignIn.login("13911110004", "new44444").error_code > 0);
        assertTrue(SignIn.login("13911110004", "old44444").error_code <= 0);
    }

    @Test
    public void boundPhoneIsListedUnderAccountSecurity() {
        SignIn.signIn("13911110005", "pw555555");
        Activity bind = open(BindPhoneNumActivity.class);
        type(bind, R.id.bind_phone_phone_number_edit, "13911110006");
        click(bind, R.id.bind_phone_send_identify_code);
        type(bind, R.id.bind_phone_identify_code_edit, newCode("13911110006", null));
        click(bind, R.id.bind_phone_submit_btn);
        next(GolfActivity.class);
        View security = open(AccountSecurityActivity.class).getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> shows(security, "13911110006"), 10000));
    }

    private void bindSecondPhone(String phone) {
        RequestCodeRequest codeReq = new RequestCodeRequest();
        codeReq.name = phone;
        SignIn.call(codeReq, BaseResponse.class);
        BindMobileRequest bind = new BindMobileRequest();
        bind.mobile = phone;
        bind.code = Accounts.codeSentTo(phone);
        assertTrue(SignIn.call(bind, BaseResponse.class).error_code > 0);
    }

    /** Clicks the row of a bound phone on the account-security screen and opens what it starts. */
    private Activity unbindScreenFor(int row) {
        ViewGroup mobiles = open(AccountSecurityActivity.class).findViewById(R.id.account_security_mobile_layout);
        assertTrue(Screens.waitFor(() -> mobiles.getChildCount() == 3, 10000));
        mobiles.getChildAt(row).performClick();
        return next(UnBindActivity.class);
    }

    @Test
    public void secondPhoneIsUnbound() {
        SignIn.signIn("13911110007", "pw777777");
        bindSecondPhone("13911110008");
        Activity unbind = unbindScreenFor(1);
        click(unbind, R.id.unbind_btn);
        assertTrue(Screens.waitFor(unbind::isFinishing, 10000));
        assertTrue(SignIn.login("13911110008", "pw777777").error_code <= 0);
    }

    @Test
    public void mainPhoneMayNotBeUnbound() {
        SignIn.signIn("13911110009", "pw999999");
        bindSecondPhone("13911110010");
        Activity unbind = unbindScreenFor(0);
        assertEquals("当前账号为主账号，不可解绑", unbind.getIntent().getStringExtra("disable_unbind_tips"));
        click(unbind, R.id.unbind_btn);
        assertFalse(unbind.isFinishing());
        assertTrue(SignIn.login("13911110009", "pw999999").error_code > 0);
    }

    @Test
    public void startWithPasswordChangedElsewhereEndsOnLogin() {
        SignIn.signIn("13911110011", "pw111111");
        ResetCodeRequest codeReq = new ResetCodeRequest();
        codeReq.name = "13911110011";
        SignIn.call(codeReq, BaseResponse.class);
        ResetPasswordRequest reset = new ResetPasswordRequest();
        reset.name = "13911110011";
        reset.code = Accounts.codeSentTo("13911110011");
        reset.newpwd = "changed1";
        assertTrue(SignIn.call(reset, BaseResponse.class).error_code > 0);
        Screens.guideShown();
        open(WelcomeActivity.class);
        Intent[] timeout = new Intent[1];
        assertTrue("no timeout login screen", Screens.waitFor(() -> {
            Intent it = shadowOf(app).getNextStartedActivity();
            if (it != null && "timeout".equals(it.getStringExtra("from"))) {
                timeout[0] = it;
            }
            return timeout[0] != null;
        }, 15000));
        assertEquals(LoginMainActivity.class.getName(), timeout[0].getComponent().getClassName());
        assertFalse(app.isUserLoggedIn());
    }

    /**
     * WeChat's answer to the app's sign-in request (SendAuth, with its state), sent to the app's
     * WXEntryActivity through the SDK's own channel the way WeChat's app sends it.
     */
    private Activity weixinAnswers(String state, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.state = state;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        return next(WXEntryActivity.class);
    }

    @Test
    public void newWeixinUserBindsPhoneThenSignsInToHome() {
        weixinAnswers("login", Weixin.code("Wu"));
        Activity bind = next(BindPhoneNumActivity.class);
        assertEquals("weixinlogin", bind.getIntent().getStringExtra("from"));
        assertTrue(app.isUserLoggedIn());
        int uid = UserPrefs.getUid(app);
        type(bind, R.id.bind_phone_phone_number_edit, "13911110012");
        click(bind, R.id.bind_phone_send_identify_code);
        type(bind, R.id.bind_phone_identify_code_edit, newCode("13911110012", null));
        click(bind, R.id.bind_phone_submit_btn);
        next(GolfActivity.class);
        weixinAnswers("login", Weixin.code("Wu"));
        next(GolfActivity.class);
        assertEquals(uid, UserPrefs.getUid(app));
    }

    @Test
    public void weixinCodeWeixinNeverGaveIsRefused() {
        Activity wx = weixinAnswers("login", "0123456789abcdef");
        assertTrue(Screens.waitFor(wx::isFinishing, 10000));
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertFalse(app.isUserLoggedIn());
    }

    /** Binds a WeChat account to the signed-in user; WXEntryActivity then logs in again (a new sid). */
    private void bindWeixin(String nickname) {
        String sid = UserPrefs.getSid(app);
        Activity wx = weixinAnswers("bind", Weixin.code(nickname));
        assertTrue(Screens.waitFor(() -> wx.isFinishing() && !sid.equals(UserPrefs.getSid(app)), 15000));
    }

    @Test
    public void boundWeixinSignsInToOwnAccount() {
        UserInfoResponse user = SignIn.signIn("13911110013", "pw131313");
        bindWeixin("Xu");
        assertEquals(user.uid, UserPrefs.getUid(app));
        View security = open(AccountSecurityActivity.class).getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> shows(security, "Xu"), 10000));
    }

    @Test
    public void secondWeixinIsUnbound() {
        SignIn.signIn("13911110014", "pw141414");
        bindWeixin("Yu");
        bindWeixin("Zhu");
        ViewGroup weixins = open(AccountSecurityActivity.class).findViewById(R.id.account_security_weixin_layout);
        assertTrue(Screens.waitFor(() -> weixins.getChildCount() == 3, 10000));
        weixins.getChildAt(0).performClick();
        Activity unbind = next(UnBindActivity.class);
        click(unbind, R.id.unbind_btn);
        assertTrue(Screens.waitFor(unbind::isFinishing, 10000));
        View security = open(AccountSecurityActivity.class).getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> shows(security, "Zhu"), 10000));
        assertFalse(shows(security, "Yu"));
    }

    @Test
    public void signOutEndsOnLoginScreen() {
        SignIn.signIn("13911110015", "pw151515");
        click(open(NSetting.class), R.id.sign_out);
        next(LoginMainActivity.class);
        assertFalse(app.isUserLoggedIn());
    }
}
