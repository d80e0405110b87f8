package com.solrenor.brother.jianghu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.request.BindWeixinRequest;
import com.solrenor.brother.ui.GolfActivity;
import com.solrenor.brother.ui.GolfbWebViewActivity;
import com.solrenor.brother.ui.WebViewActivity;
import com.solrenor.brother.ui.jianghu.JianghuWebShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;
import stubs.Booking;
import stubs.Jianghu;
import stubs.Weixin;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Before
    public void setUp() {
        ApiStub.start();
    }

    /** The web page a tab's tile opens (tab 3: Jianghu, tab 4: Me). */
    private static Activity tile(int tab, String name, Class<?> screen) {
        Activity main = Screens.open(Ui.intent(GolfActivity.class));
        main.findViewById(tab).performClick();
        Ui.click(name);
        return Screens.open(Ui.next(screen));
    }

    private static void toast(String text) {
        assertTrue(text, Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /** The text of a page's share field (wxtitle, wxdesc, picpath). */
    private static String field(String page, String id) {
        Matcher m = Pattern.compile("id=\"" + id + "\">([^<]*)<").matcher(page);
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void unionCardIsRechargedFromTheWalletThroughThePayPanelAndItsPictureShared() {
        int uid = Ui.payer("13918300001", "246810", 2500);
        Activity cards = tile(R.id.home_bottom_bar_tab_4, "我的卡包", GolfbWebViewActivity.class);
        WebView web = Ui.web(cards);
        String page = Ui.page(web);
        assertTrue(page.contains("卡内余额：0"));
        Ui.tap(web, Ui.link(page, "golfb://jianghu/card_recharge?priceid=c1000"));
        Ui.waitText("需要支付 1000 钻石");
        Ui.pay(cards, "246810");
        toast("充值成功");
        assertEquals(1500, Booking.Wallet.balance(uid));
        page = Ui.page(web);
        assertTrue(page.contains("卡内余额：1100"));

        Ui.tap(web, Ui.link(page, "golfb://jianghu/union_course_card_share"));
        Activity share = Screens.open(Ui.next(JianghuWebShareActivity.class));
        assertEquals(100, ((BitmapDrawable) ((ImageView) share.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void tooFewDiamondsForARechargeShowTheShortageDialog() {
        int uid = Ui.payer("13918300002", "112358", 500);
        Activity cards = tile(R.id.home_bottom_bar_tab_4, "我的卡包", GolfbWebViewActivity.class);
        WebView web = Ui.web(cards);
        Ui.tap(web, Ui.link(Ui.page(web), "golfb://jianghu/card_recharge?priceid=c1000"));
        Ui.pay(cards, "112358");
        Ui.waitText("您的钻石余额不足，请到我的钱包进行充值！");
        assertEquals(500, Booking.Wallet.balance(uid));
        assertTrue(Ui.page(web).contains("卡内余额：0"));
    }

    /** Binds a WeChat account, with the token WeChat's app would have got for the app. */
    private static void bindWeixin(String nickname) {
        Map<?, ?> token = new com.google.gson.Gson().fromJson(Ui.get("https://api.weixin.qq.com/sns/oauth2/access_token?grant_type=authorization_code&code="
                + Weixin.code(nickname), null, null), Map.class);
        BindWeixinRequest bind = new BindWeixinRequest();
        bind.token = (String) token.get("access_token");
        bind.openid = (String) token.get("openid");
        bind.nickname = nickname;
        assertTrue(SignIn.call(bind, BaseResponse.class).error_code > 0);
    }

    @Test
    public void heroMeetingIsPaidFromTheWalletAndSharedToMomentsOnceWeChatIsBound() {
        Ui.user("13918300003", "Hero");
        int uid = Ui.payer("13918300003", "135246", 1000);
        Activity meetings = tile(R.id.home_bottom_bar_tab_3, "英雄会", GolfbWebViewActivity.class);
        WebView web = Ui.web(meetings);
        Ui.tap(web, Ui.link(Ui.page(web), "golfb://jianghu/hero_meeting_apply_pay?id=7"));
        Ui.waitText("报名需要支付 500 钻石");
        Ui.pay(meetings, "135246");
        toast("报名成功");
        assertEquals(500, Booking.Wallet.balance(uid));
        String page = Ui.page(web);
        assertTrue(page.contains("<p class=\"applicant\">Hero</p>"));

        Ui.tap(web, Ui.link(page, "golfb://jianghu/hero_meeting_apply_share?id=7"));
        Intent shareIntent = Ui.next(JianghuWebShareActivity.class);
        Activity share = Screens.open(shareIntent);
        share.findViewById(R.id.share_btn).performClick();
        Ui.waitText("您还没有绑定微信，请绑定微信后再进行分享。");
        Ui.click("绑定");
        toast("您未安装微信，或版本版本过低！");
        bindWeixin("Hero");
        share.findViewById(R.id.share_btn).performClick();
        Ui.click("朋友圈");
        share.findViewById(R.id.close_btn).performClick();
        Ui.answer(meetings, shareIntent, share);
        assertTrue(Screens.waitFor(() -> Ui.page(web).contains("Hero 分享到朋友圈"), 10000));
    }

    @Test
    public void rechargeOffersGoToWeChatPayWhichLeavesThemUnpaidAndThePageSharesThroughItsBridge() {
        int uid = Ui.signIn("13918300004");
        Activity offers = tile(R.id.home_bottom_bar_tab_3, "充值有礼", GolfbWebViewActivity.class);
        WebView web = Ui.web(offers);
        String page = Ui.page(web);
        Ui.tap(web, Ui.link(page, "https://wx.tenpay.com/"));
        assertEquals("https://web.service.example/", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(Ui.page(web).contains("未支付"));
        assertEquals(0, Booking.Wallet.balance(uid));

        // What the page's script does once loaded, and when the share menu asks it.
        GolfbWebViewActivity.JsBridge bridge = (GolfbWebViewActivity.JsBridge) shadowOf(web).getJavascriptInterface("callbackObj");
        bridge.initShare(0, field(page, "wxtitle"), field(page, "wxdesc"));
        assertTrue(Screens.waitFor(() -> offers.findViewById(R.id.rightimgbutton).isShown(), 5000));
        offers.findViewById(R.id.rightimgbutton).performClick();
        Ui.click("分享");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.callbackObj.onShare("));
        bridge.onShare(field(page, "wxtitle"), field(page, "wxdesc"), field(page, "picpath"));
        Ui.waitText("分享到");
        Ui.click("取消");

        Ui.tap(web, Ui.link(page, "golfb://jianghu/recharge_activity_img_share"));
        Activity share = Screens.open(Ui.next(JianghuWebShareActivity.class));
        assertEquals(60, ((BitmapDrawable) ((ImageView) share.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void paidFootprintPageComesOverPlainHttpAndSharesThroughItsBridge() {
        int uid = Ui.signIn("13918300005");
        Jianghu.grant(uid, "basic_package_jurisdiction");
        Activity footprint = tile(R.id.home_bottom_bar_tab_4, "足迹", WebViewActivity.class);
        WebView web = Ui.web(footprint);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://api.service.example/web/webpage/jianghu/?p="));
        String page = Ui.page(web);
        assertTrue(page, page.contains("<h1>笑傲江湖</h1>"));
        footprint.findViewById(R.id.rightimgbutton).performClick();
        Ui.click("分享");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.shareObj.onShare("));
        ((WebViewActivity.ShareBridge) shadowOf(web).getJavascriptInterface("shareObj")).onShare(field(page, "wxtitle"), field(page, "wxdesc"));
        Ui.waitText("分享到");
    }
}
