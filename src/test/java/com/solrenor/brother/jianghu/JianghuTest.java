package com.solrenor.brother.jianghu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solrenor.brother.R;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.match.CloudCourseUrlResponse;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.request.BindWeixinRequest;
import com.solrenor.brother.request.CloudCourseUrlRequest;
import com.solrenor.brother.request.FollowUserRequest;
import com.solrenor.brother.request.SetPayPasswordRequest;
import com.solrenor.brother.ui.EditTextCommAcitivity;
import com.solrenor.brother.ui.GolfActivity;
import com.solrenor.brother.ui.GolfbWebViewActivity;
import com.solrenor.brother.ui.SelectLocationActivity;
import com.solrenor.brother.ui.WebViewActivity;
import com.solrenor.brother.ui.ad.InterstitialActivity;
import com.solrenor.brother.ui.cloudcourse.CloudCourseActivity;
import com.solrenor.brother.ui.cloudcourse.SelectCourseActivity;
import com.solrenor.brother.ui.game.CourseListActivity;
import com.solrenor.brother.ui.game.CreateGameStartActivity;
import com.solrenor.brother.ui.game.ScoreDetailActivity;
import com.solrenor.brother.ui.jianghu.JianghuWebShareActivity;
import com.solrenor.brother.ui.jianghu.RecordAnalysisActivity;
import com.solrenor.brother.ui.jianghu.RecordAnalysisShowActivity;
import com.solrenor.brother.ui.jianghu.TopLineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;
import stubs.Booking;
import stubs.Jianghu;
import stubs.Weixin;

/** The Jianghu tab, from its screens: rankings, score analysis, cloud courses, the shared pickers, the web pages. */
@RunWith(RobolectricTestRunner.class)
public class JianghuTest {

    @Before
    public void startStandIn() {
        ApiStub.start();
    }

    static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown view with this text in any window: screens, dialogs, popups. */
    static View anywhere(String text) {
        View found = null;
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            found = find(window, text) != null ? find(window, text) : found;
        }
        return found;
    }

    static View waitText(String text) {
        assertTrue("nowhere: " + text, Screens.waitFor(() -> anywhere(text) != null, 20000));
        return anywhere(text);
    }

    /** Taps the nearest view around the text that takes taps, or its row in a list. */
    static void click(String text) {
        View v = waitText(text);
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.isClickable()) {
            v.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int at = list.getPositionForView(v);
            list.performItemClick(v, at, list.getItemIdAtPosition(at));
        }
    }

    static void toast(String text) {
        assertTrue(text, Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /** The next screen started, checked to be cls (past the main screen's own ad). */
    static Intent next(Class<?> cls) {
        Intent it;
        do {
            it = Screens.nextStarted(10000);
        } while (it != null && it.getComponent().getClassName().equals(InterstitialActivity.class.getName()));
        assertEquals(cls.getName(), it == null ? null : it.getComponent().getClassName());
        return it;
    }

    static void answer(Activity caller, Intent started, Activity done) {
        shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Taps a tile of a main screen tab (3: Jianghu, 4: Me). */
    static void tapTile(int tab, String name) {
        Activity main = Screens.open(intent(GolfActivity.class));
        Screens.awaitProjects(main);
        main.findViewById(tab).performClick();
        click(name);
    }

    static WebView web(Activity a) {
        return web(a.getWindow().getDecorView());
    }

    static WebView web(View v) {
        for (int i = 0; v instanceof ViewGroup && !(v instanceof WebView) && i < ((ViewGroup) v).getChildCount(); i++) {
            if (web(((ViewGroup) v).getChildAt(i)) != null) {
                return web(((ViewGroup) v).getChildAt(i));
            }
        }
        return v instanceof WebView ? (WebView) v : null;
    }

    /** GET, or POST of a form. */
    static String get(String url, Map<String, String> headers, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            if (headers != null) {
                headers.forEach(c::setRequestProperty);
            }
            if (form != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page the web view last loaded, with the headers it was given. */
    static String page(WebView web) {
        return get(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastAdditionalHttpHeaders(), null);
    }

    static String link(String page, String prefix) {
        Matcher m = Pattern.compile("(href|action)=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(page);
        assertTrue("no link " + prefix, m.find());
        return m.group(2).replace("&amp;", "&");
    }

    static void tap(WebView web, String url) {
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
        }
    }

    static int user(String phone, String nickname) {
        return SignIn.register(phone, "pw" + phone.substring(5), nickname).uid;
    }

    static int signIn(String phone) {
        return SignIn.signIn(phone, "pw" + phone.substring(5)).uid;
    }

    static int payer(String phone, String payPassword, long diamonds) {
        int uid = signIn(phone);
        SetPayPasswordRequest set = new SetPayPasswordRequest();
        set.password = payPassword;
        assertTrue(SignIn.call(set, BaseResponse.class).error_code > 0);
        Booking.Wallet.credit(uid, diamonds);
        return uid;
    }

    /** Confirms the pay dialog and types the password on the pay panel. */
    static void pay(Activity screen, String password) {
        click("支付");
        Intent started = next(com.solrenor.brother.pay.GolfBPayKeyboardAcitity.class);
        Activity panel = Screens.open(started);
        assertTrue(Screens.waitFor(() -> ((ViewGroup) panel.findViewById(R.id.golfb_pay_keyboard_editview_id)).getChildCount() == 6, 5000));
        for (char c : password.toCharArray()) {
            find(panel.findViewById(R.id.golfb_pay_keyboard_view_id), String.valueOf(c)).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        }
        assertTrue(Screens.waitFor(panel::isFinishing, 10000));
        answer(screen, started, panel);
    }

    /** A finished round; each hole "par, strokes, putts, tee (L, M, R, -)", S if out of a greenside bunker. */
    private static void round(int uid, String gameid, long secondsAgo, int gross, String handicap, String... holes) {
        Jianghu.Round r = new Jianghu.Round();
        r.uid = uid;
        r.gameid = gameid;
        r.time = Instant.now().getEpochSecond() - secondsAgo;
        r.gross = gross;
        r.handicap = handicap;
        r.net = gross - Double.parseDouble(handicap);
        for (String h : holes) {
            Jianghu.Hole hole = new Jianghu.Hole();
            hole.par = h.charAt(0) - '0';
            hole.gross = h.charAt(1) - '0';
            hole.putts = h.charAt(2) - '0';
            hole.fairway = Map.of('L', "left", 'M', "middle", 'R', "right").getOrDefault(h.charAt(3), "");
            hole.sand = h.endsWith("S");
            r.holes.add(hole);
            r.gross += hole.gross;
        }
        Jianghu.finished(r);
    }

    /** The user signs in and follows ids. */
    private static void follow(String phone, int... ids) {
        signIn(phone);
        for (int id : ids) {
            FollowUserRequest f = new FollowUserRequest();
            f.fuid = id;
            SignIn.call(f, BaseResponse.class);
        }
    }

    /** Position, name and score of each ranking row, top first. */
    private static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[]{R.id.rank, R.id.rankusername, R.id.rankscore}) {
                View v = list.getChildAt(i).findViewById(id);
                b.append(v == null ? "" : ((TextView) v).getText() + " ");
            }
        }
        return b.toString().trim();
    }

    @Test
    public void friendsBestRoundsThisMonthThenTheirHandicaps() {
        long lastMonth = Instant.now().getEpochSecond() - YearMonth.now().atDay(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond() + 3600;
        int li = user("13918000002", "Li"), wang = user("13918000003", "Wang"), zhao = user("13918000004", "Zhao");
        int me = user("13918000001", "Ma");
        follow("13918000002", me);
        follow("13918000003", me);
        follow("13918000001", li, wang, zhao); // Zhao does not follow back: no friend
        round(me, "r1", 60, 88, "16.2");
        round(me, "r2", 0, 85, "15.8");
        round(li, "r3", lastMonth, 72, "8.9");
        round(li, "r4", 0, 79, "8.4");
        round(wang, "r5", 0, 92, "20.5");
        round(zhao, "r6", 0, 70, "2.0");

        Activity top = Screens.open(intent(TopLineActivity.class));
        ListView list = top.findViewById(R.id.toplinelistview);
        assertTrue(Screens.waitFor(() -> rows(list).equals("1 Li 79 2 Ma 85 3 Wang 92"), 10000));
        click("Li");
        assertEquals("r4", next(ScoreDetailActivity.class).getStringExtra("gameid"));

        top.findViewById(R.id.rightimgbutton).performClick();
        click("差点榜");
        assertTrue(Screens.waitFor(() -> rows(list).equals("1 Li 8.4 2 Ma 15.8 3 Wang 20.5"), 10000));
    }

    @Test
    public void noRoundsNoRank() {
        signIn("13918000005");
        Screens.open(intent(TopLineActivity.class));
        waitText("您和好友暂无打球成绩");
    }

    @Test
    public void unpaidAnalysisOffersThePurchaseWeChatPayLeavesUnpaid() {
        signIn("13918100001");
        tapTile(R.id.home_bottom_bar_tab_3, "成绩分析");
        waitText("该功能需开通基础服务包后使用");
        click("去开通");
        WebView web = web(Screens.open(next(GolfbWebViewActivity.class)));
        String page = page(web);
        assertTrue(page, page.contains("未开通") && page.contains("¥98"));
        tap(web, link(page, "https://wx.tenpay.com/"));
        assertEquals("https://web.service.example/", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(page(web).contains("未支付"));
    }

    /** The left and right values of the result row titled so. */
    private static String row(Activity show, String title) {
        View row = (View) find(show.getWindow().getDecorView(), title).getParent().getParent();
        return ((TextView) row.findViewById(R.id.record_analysis_list_item_left)).getText() + " | "
                + ((TextView) row.findViewById(R.id.record_analysis_list_item_right)).getText();
    }

    private static Activity analyse(Activity analysis) {
        analysis.findViewById(R.id.record_analysis_start_btn).performClick();
        return Screens.open(next(RecordAnalysisShowActivity.class));
    }

    @Test
    public void paidAnalysisComparesWithAFriendByGamesOrDays() {
        Friend sun = new Friend();
        sun.id = user("13918100003", "Sun");
        int me = signIn("13918100002");
        Jianghu.grant(me, "basic_package_jurisdiction");
        for (int i = 0; i < 10; i++) {
            round(me, "a" + i, 3600 * i, 0, "12", "442M", "342-", "562L");
        }
        round(me, "a10", 15 * 86400, 0, "12", "493R");
        round(sun.id, "b1", 60, 0, "9", "451RS");
        round(sun.id, "b2", 120, 0, "9", "431M");
        tapTile(R.id.home_bottom_bar_tab_3, "成绩分析");
        next(RecordAnalysisActivity.class);

        Activity analysis = Screens.open(intent(RecordAnalysisActivity.class).putExtra("pkuserbean", sun));
        Activity show = analyse(analysis);
        assertEquals("最近10场", ((TextView) show.findViewById(R.id.title)).getText().toString());
        assertEquals("10 | 2", row(show, "总场次"));
        assertEquals("14.0 | 4.0", row(show, "平均每场总杆数"));
        assertEquals("33% | 50%", row(show, "On果岭率"));

        analysis.findViewById(R.id.record_analysis_field_time_btn).performClick();
        click("最近20天");
        show = analyse(analysis);
        assertEquals("最近20天", ((TextView) show.findViewById(R.id.title)).getText().toString());
        assertEquals("13.5 | 4.0", row(show, "平均每场总杆数"));
    }

    private static boolean cloudDot() {
        View tile = (View) waitText("云球场").getParent();
        return ReflectionHelpers.getField(tile.findViewById(R.id.brother_item_image), "redPointVisible");
    }

    @Test
    @Config(qualifiers = "h2400dp") // every course on one screen
    public void myCourseCommentIsListedAndALikeLightsTheDotTillRead() {
        user("13918200002", "Yun");
        user("13918200001", "Feng");
        signIn("13918200001");
        Screens.open(intent(SelectCourseActivity.class));
        click("银滩海景高尔夫");
        Activity course = Screens.open(next(CloudCourseActivity.class));
        WebView web = web(course);
        assertTrue(Screens.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
        String url = shadowOf(web).getLastLoadedUrl();
        String form = URI.create(url).resolve(link(page(web), "/cloud/course/comment/")).toString();
        assertTrue(get(form, null, "note=" + URLEncoder.encode("椰林球道", StandardCharsets.UTF_8)).contains("<b>Feng</b> 椰林球道"));

        signIn("13918200002");
        CloudCourseUrlRequest yours = new CloudCourseUrlRequest();
        yours.courseid = "503";
        String yunUrl = ((CloudCourseUrlResponse) SignIn.call(yours, CloudCourseUrlResponse.class)).url;
        assertTrue(get(URI.create(yunUrl).resolve(link(get(yunUrl, null, null), "/cloud/course/like/")).toString(), null, null).contains("赞 1"));

        signIn("13918200001");
        Activity main = Screens.open(intent(GolfActivity.class));
        Screens.awaitProjects(main);
        main.findViewById(R.id.home_bottom_bar_tab_3).performClick();
        assertTrue(Screens.waitFor(JianghuTest::cloudDot, 10000));
        click("云球场");
        Screens.open(next(SelectCourseActivity.class));
        click("我的点评");
        View row = (View) waitText("椰林球道").getParent();
        assertEquals("银滩海景高尔夫", ((TextView) row.findViewById(R.id.cloud_my_comment_course_name)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.cloud_my_comment_zan_num)).getText().toString());

        main.findViewById(R.id.home_bottom_bar_tab_4).performClick();
        assertTrue(Screens.waitFor(() -> anywhere("云球场") == null, 5000));
        main.findViewById(R.id.home_bottom_bar_tab_3).performClick();
        assertTrue(Screens.waitFor(() -> !cloudDot(), 10000));
    }

    @Test
    @Config(qualifiers = "h2400dp") // every province on one screen
    public void noCommentsYetAndAProvinceOpensItsCourses() {
        signIn("13918200003");
        Screens.open(intent(SelectCourseActivity.class));
        click("省份");
        waitText("您还没有在任何球场评论过~~");
        click("海南");
        Intent list = next(CourseListActivity.class);
        assertEquals("46 海南", list.getStringExtra("code") + " " + list.getStringExtra("title"));
    }

    @Test
    @Config(qualifiers = "h2400dp") // every province on one screen
    public void locationPickerGivesProvinceAndCity() {
        signIn("13918400001");
        Activity provinces = Screens.open(intent(SelectLocationActivity.class));
        click("广东");
        Intent citiesIntent = next(SelectLocationActivity.class);
        Activity cities = Screens.open(citiesIntent);
        click("深圳");
        answer(provinces, citiesIntent, cities);
        assertTrue(provinces.isFinishing());
        Map<?, ?> place = (Map<?, ?>) shadowOf(provinces).getResultIntent().getSerializableExtra("result");
        assertEquals("广东 44 深圳 4403", place.get("proname") + " " + place.get("procode") + " " + place.get("cityname") + " " + place.get("citycode"));
    }

    @Test
    public void textEditorGivesTheText() {
        Activity editor = Screens.open(intent(EditTextCommAcitivity.class).putExtra("title", "手机号")
                .putExtra("inputtype", InputType.TYPE_CLASS_PHONE).putExtra("textdata", "139"));
        EditText text = editor.findViewById(R.id.edit_text);
        assertEquals("手机号 139 " + InputType.TYPE_CLASS_PHONE, ((TextView) editor.findViewById(R.id.title)).getText() + " " + text.getText() + " " + text.getInputType());
        text.setText("13911112222");
        editor.findViewById(R.id.rightbutton).performClick();
        assertEquals("13911112222", shadowOf(editor).getResultIntent().getStringExtra("textdata"));
    }

    private static Activity opened(int tab, String tile, Class<?> screen) {
        tapTile(tab, tile);
        return Screens.open(next(screen));
    }

    private static String field(String page, String id) {
        Matcher m = Pattern.compile("id=\"" + id + "\">([^<]*)<").matcher(page);
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void unionCardRechargedFromTheWalletAndShared() {
        int uid = payer("13918300001", "246810", 2500);
        Activity cards = opened(R.id.home_bottom_bar_tab_4, "我的卡包", GolfbWebViewActivity.class);
        WebView web = web(cards);
        tap(web, link(page(web), "golfb://jianghu/card_recharge?priceid=c1000"));
        waitText("需要支付 1000 钻石");
        pay(cards, "246810");
        toast("充值成功");
        assertEquals(1500, Booking.Wallet.balance(uid));
        String page = page(web);
        assertTrue(page.contains("卡内余额：1100"));

        // The page's script, once loaded and when the menu asks:
        GolfbWebViewActivity.JsBridge bridge = (GolfbWebViewActivity.JsBridge) shadowOf(web).getJavascriptInterface("callbackObj");
        bridge.initShare(0, field(page, "wxtitle"), field(page, "wxdesc"));
        assertTrue(Screens.waitFor(() -> cards.findViewById(R.id.rightimgbutton).isShown(), 5000));
        cards.findViewById(R.id.rightimgbutton).performClick();
        click("分享");
        bridge.onShare(field(page, "wxtitle"), field(page, "wxdesc"), field(page, "picpath"));
        click("取消");

        tap(web, link(page, "golfb://jianghu/union_course_card_share"));
        Activity share = Screens.open(next(JianghuWebShareActivity.class));
        assertEquals(100, ((BitmapDrawable) ((ImageView) share.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void tooFewDiamondsShowTheShortageDialog() {
        int uid = payer("13918300002", "112358", 500);
        Screens.open(intent(GolfActivity.class)).findViewById(R.id.home_bottom_bar_tab_2).performClick();
        Screens.open(next(CreateGameStartActivity.class));
        click("预约开卡"); // the start menu's way to the union card page
        Activity cards = Screens.open(next(GolfbWebViewActivity.class));
        WebView web = web(cards);
        tap(web, link(page(web), "golfb://jianghu/card_recharge?priceid=c1000"));
        pay(cards, "112358");
        waitText("您的钻石余额不足，请到我的钱包进行充值！");
        assertEquals(500, Booking.Wallet.balance(uid));
        assertTrue(page(web).contains("卡内余额：0"));
    }

    @Test
    public void heroMeetingPaidAndSharedOnceWeChatIsBound() {
        user("13918300003", "Hero");
        int uid = payer("13918300003", "135246", 1000);
        Activity meetings = opened(R.id.home_bottom_bar_tab_3, "英雄会", GolfbWebViewActivity.class);
        WebView web = web(meetings);
        tap(web, link(page(web), "golfb://jianghu/hero_meeting_apply_pay?id=7"));
        waitText("报名需要支付 500 钻石");
        pay(meetings, "135246");
        toast("报名成功");
        assertEquals(500, Booking.Wallet.balance(uid));
        assertTrue(page(web).contains("<p class=\"applicant\">Hero</p>"));

        tap(web, link(page(web), "golfb://jianghu/hero_meeting_apply_share?id=7"));
        Intent shareIntent = next(JianghuWebShareActivity.class);
        Activity share = Screens.open(shareIntent);
        share.findViewById(R.id.share_btn).performClick();
        waitText("您还没有绑定微信，请绑定微信后再进行分享。");
        // WeChat's app would get the token for the app's binding.
        Map<?, ?> token = new Gson().fromJson(get("https://api.weixin.qq.com/sns/oauth2/access_token?grant_type=authorization_code&code="
                + Weixin.code("Hero"), null, null), Map.class);
        BindWeixinRequest bind = new BindWeixinRequest();
        bind.token = (String) token.get("access_token");
        bind.openid = (String) token.get("openid");
        assertTrue(SignIn.call(bind, BaseResponse.class).error_code > 0);
        share.findViewById(R.id.share_btn).performClick();
        click("朋友圈");
        share.findViewById(R.id.close_btn).performClick();
        answer(meetings, shareIntent, share);
        assertTrue(Screens.waitFor(() -> page(web).contains("Hero 分享到朋友圈"), 10000));
    }

    @Test
    public void footprintPageOverHttpSharesThroughItsBridge() {
        Jianghu.grant(signIn("13918300005"), "basic_package_jurisdiction");
        Activity footprint = opened(R.id.home_bottom_bar_tab_4, "足迹", WebViewActivity.class);
        WebView web = web(footprint);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://api.service.example/web/webpage/jianghu/?p="));
        String page = page(web);
        assertTrue(page, page.contains("<h1>笑傲江湖</h1>"));
        footprint.findViewById(R.id.rightimgbutton).performClick();
        click("分享");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.shareObj.onShare("));
        ((WebViewActivity.ShareBridge) shadowOf(web).getJavascriptInterface("shareObj")).onShare(field(page, "wxtitle"), field(page, "wxdesc"));
        waitText("分享到");
    }
}
