package com.solrenor.brother.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.request.SetPayPasswordRequest;
import com.solrenor.brother.ui.GolfActivity;
import com.solrenor.brother.ui.friends.AddFriendActivity;
import com.solrenor.brother.ui.me.AccountSecurityActivity;
import com.solrenor.brother.ui.me.MyWalletActivity;
import com.solrenor.brother.ui.me.NSetting;
import com.solrenor.brother.ui.me.SecretActivity;
import com.solrenor.brother.ui.me.WalletLogActivity;
import com.solrenor.brother.util2.DeviceInfo;
import com.solrenor.brother.util2.PinyinUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import start.Screens;
import start.SignIn;
import stubs.Accounts;
import stubs.ApiStub;
import stubs.Profile;

/** Wallet, settings and the update check of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static final byte[] APK = "a newer build of the app".getBytes(StandardCharsets.UTF_8);

    @Before
    public void setUp() {
        ApiStub.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceInfo.networkType = 0; // read again from this test's connectivity
    }

    @After
    public void withdrawRelease() {
        Profile.release(0, null, null, null);
        DeviceInfo.networkType = 0;
    }

    @Test
    public void walletShowsTheCreditedBalanceAndItsRecord() {
        UserInfoResponse me = Me.newUser("Jo");
        Profile.recharge(me.uid, 300, "alipay");
        Activity wallet = Me.open(MyWalletActivity.class);
        TextView money = wallet.findViewById(R.id.zhuanshi_num);
        assertTrue(Screens.waitFor(() -> "300".contentEquals(money.getText()) && Me.shows(wallet, "我的钱包"), 10000));
        // No pay password yet: user/binds/ finds the mobile but no WeChat, so that is asked for first.
        assertTrue(Screens.waitFor(() -> Me.dialog("您还没有绑定微信，绑定微信后再进行支付密码设置。") != null, 10000));

        Activity log = Screens.open(new Intent(wallet, WalletLogActivity.class).putExtra("type", 0));
        assertTrue(Screens.waitFor(() -> Me.shows(log, "+300钻石") && Me.shows(log, "支付宝充值"), 10000));

        // With a pay password, 金币任务 opens the page on what gold pays for: the guessing rooms, at their price.
        SetPayPasswordRequest set = new SetPayPasswordRequest();
        set.password = "135790";
        SignIn.call(set, BaseResponse.class);
        Activity paying = Me.open(MyWalletActivity.class);
        assertTrue(Screens.waitFor(() -> "300".contentEquals(((TextView) paying.findViewById(R.id.zhuanshi_num)).getText()), 10000));
        paying.findViewById(R.id.while_task_btn).performClick();
        assertTrue(Screens.page(Screens.nextStarted(10000).getStringExtra("url")).contains("创建房间需 10 金币"));
    }

    @Test
    public void settingsClearCacheCheckUpdateSendFeedbackAndShowAbout() throws Exception {
        Me.newUser("Kit");
        Activity settings = Me.open(NSetting.class);
        settings.findViewById(R.id.clear_cache).performClick();
        assertTrue(Screens.waitFor(() -> Me.toasted("缓存清理完成"), 10000));
        settings.findViewById(R.id.update_version).performClick();
        assertTrue(Screens.waitFor(() -> Me.toasted("已经是最新版本"), 10000));

        settings.findViewById(R.id.feedback).performClick();
        Dialog feedback = Me.dialog("提交反馈");
        Me.tap(feedback.getWindow().getDecorView(), "提交反馈");
        assertTrue("empty feedback is not sent", Me.toasted("请输入您要提交的建议."));
        ((EditText) ((ViewGroup) feedback.findViewById(R.id.confirm_dialog_content)).getChildAt(0)).setText("请加上夜场");
        Me.tap(feedback.getWindow().getDecorView(), "提交反馈");
        assertTrue(Screens.waitFor(() -> Me.toasted("提交成功"), 10000));
        assertTrue(ApiStub.log().stream().anyMatch(l -> l.endsWith(": 请加上夜场")));

        settings.findViewById(R.id.share_app).performClick();
        Me.tapPopup("推荐给通讯录好友");
        assertTrue(Screens.nextStarted(5000).getStringExtra("sms_body").contains("绰号“Kit”"));

        settings.findViewById(R.id.about).performClick();
        assertEquals("file:///android_asset/aboutus.html", Screens.nextStarted(5000).getStringExtra("url"));
        assertTrue(settings.getAssets().open("aboutus.html").available() > 0);
    }

    @Test
    public void privacySwitchIsSavedAndShownAgain() {
        UserInfoResponse me = Me.newUser("Lou");
        Activity secret = Me.open(SecretActivity.class);
        ((ToggleButton) secret.findViewById(R.id.secret_mobile_search)).performClick();
        assertTrue(Screens.waitFor(() -> UserPrefs.getMobileNoSearch(secret) == 1, 10000));
        assertEquals(1, Accounts.byId(me.uid).pvnosearch);
        assertTrue(((ToggleButton) Me.open(SecretActivity.class).findViewById(R.id.secret_mobile_search)).isChecked());

        Me.newUser("Kay"); // searches Lou's number: not found
        Activity add = Me.open(AddFriendActivity.class);
        ((EditText) add.findViewById(R.id.add_friend_search_edit)).setText(me.mobile);
        add.findViewById(R.id.add_friend_search_btn).performClick();
        Activity found = Screens.open(Screens.nextStarted(5000));
        assertTrue(Screens.waitFor(() -> Me.shows(found, "没有搜索结果"), 10000));
    }

    @Test
    public void accountSecurityShowsTheMobileAndAChangedPasswordLogsIn() {
        UserInfoResponse me = Me.newUser("May");
        Activity security = Me.open(AccountSecurityActivity.class);
        assertTrue(Screens.waitFor(() -> Me.shows(security, "手机号1") && Me.shows(security, me.mobile), 10000));
        security.findViewById(R.id.account_security_modify_passwrod_btn).performClick();
        Activity reset = Screens.open(Screens.nextStarted(5000));
        ((EditText) reset.findViewById(R.id.oldpwd)).setText("not-my-password");
        ((EditText) reset.findViewById(R.id.newpwd)).setText("newpw789");
        reset.findViewById(R.id.modify).performClick();
        assertTrue(Screens.waitFor(() -> Me.shows(reset, "原密码错误"), 10000));

        ((EditText) reset.findViewById(R.id.oldpwd)).setText(Me.PW);
        reset.findViewById(R.id.modify).performClick();
        assertTrue(Screens.waitFor(() -> Me.toasted("修改密码成功") && reset.isFinishing(), 10000));
        assertTrue(SignIn.login(me.mobile, "newpw789").error_code > 0);
        assertFalse(SignIn.login(me.mobile, Me.PW).error_code > 0);
    }

    private static File apkFile(Activity main) {
        return new File(PinyinUtil.getStoragePath(main), "golfbrothers/apk/golfbrother_1.1.apk");
    }

    @Test
    public void mainScreenOffersANewerVersionAndDownloadsIt() {
        Me.newUser("Oz");
        Profile.release(2, "1.1", "修复了记分的问题", APK);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        Activity main = Me.open(GolfActivity.class);
        assertTrue(Screens.waitFor(() -> Me.dialog("发现有新版本") != null, 10000));
        Me.tap(Me.dialog("修复了记分的问题").getWindow().getDecorView(), "下载");
        assertTrue(Screens.waitFor(() -> Arrays.equals(APK, read(apkFile(main))), 10000));
    }

    @Test
    public void onWifiTheMainScreenDownloadsTheNewerVersionItself() {
        Me.newUser("Pia");
        Profile.release(2, "1.1", "修复了记分的问题", APK);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        Activity main = Me.open(GolfActivity.class);
        assertTrue(Screens.waitFor(() -> Arrays.equals(APK, read(apkFile(main))), 10000));
    }

    private static byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
