package com.solrenor.brother.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.ui.GolfActivity;
import com.solrenor.brother.ui.me.ChaDianDetailActivity;
import com.solrenor.brother.ui.me.FloatingDetailActivity;
import com.solrenor.brother.ui.me.PersonalInfoActivity;
import com.solrenor.brother.ui.me.UserGameScoreActivity;
import com.solrenor.brother.widget.ListItem2Layout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import start.Screens;
import stubs.ApiStub;
import stubs.Profile;

/** The Me tab, personal info, handicap and floating coefficient, score history. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        ApiStub.start();
        Me.freshFileProvider();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private static Intent last;

    /** Taps the view, or the row around it that takes the tap; the screen the app opens then. */
    private static String opens(View link) {
        Me.tap(link);
        Intent next;
        do { // the main screen may open its interstitial ad meanwhile
            next = Screens.nextStarted(10000);
        } while (next != null && next.getComponent().getClassName().endsWith(".InterstitialActivity"));
        assertNotNull("nothing opened", next);
        return (last = next).getComponent().getShortClassName();
    }

    private static Activity meTab() {
        Activity main = Me.open(GolfActivity.class);
        main.findViewById(R.id.home_bottom_bar_tab_4).performClick();
        return main;
    }

    @Test
    public void meTabShowsTheProfileAndEachLinkOpensItsScreen() {
        // The basic package (footprint page) is paid for by the test's own call.
        stubs.Jianghu.grant(Me.newUser("Carol").uid, "basic_package_jurisdiction");
        Activity main = meTab();
        TextView fans = main.findViewById(R.id.home_tab_me_top_fans_value);
        assertTrue(Screens.waitFor(() -> Me.shows(main, "Carol") && "0".contentEquals(fans.getText()), 10000));
        assertTrue(Me.shows(main, "--"));
        // What is bought shows on the tab (user/info/'s user_jurisdiction): the basic package, not the account book.
        ImageView basic = main.findViewById(R.id.home_tab_me_jcfw), book = main.findViewById(R.id.home_tab_me_xzb);
        assertTrue(Screens.waitFor(() -> shadowOf(basic.getDrawable()).getCreatedFromResId() == R.drawable.home_tab_me_basic_server_checked, 10000));
        assertEquals(R.drawable.home_tab_me_xiaozhangben_normal, shadowOf(book.getDrawable()).getCreatedFromResId());

        String[] links = {"消息", ".ui.session.SessionActivity", "通讯录", ".ui.friends.ContactGolfActivity", "我的球队", ".ui.team.TeamListActivity",
                "历史成绩", ".ui.me.UserGameScoreActivity", "钱包", ".ui.me.MyWalletActivity", "记账本", ".ui.accountbook.AccountBookStatisticsActivity",
                "我的卡包", ".ui.GolfbWebViewActivity", "我的订单", ".ui.bookcourse.BrotherBookOrderListActivity", "我的动态", ".ui.timeline.TimeLineListActivity",
                "足迹", ".ui.WebViewActivity", "球队管理", ".ui.team.MyTeamActivity", "设置", ".ui.me.NSetting"};
        for (int i = 0; i < links.length; i += 2) {
            assertEquals(links[i], links[i + 1], opens(Me.withText(main.getWindow().getDecorView(), links[i])));
        }
        assertEquals(".ui.me.PersonalInfoActivity", opens(main.findViewById(R.id.home_tab_me_avatar)));
        assertEquals(".ui.me.ChaDianDetailActivity", opens(main.findViewById(R.id.home_tab_me_top_chadian_value)));
        assertEquals(".ui.me.FloatingDetailActivity", opens(main.findViewById(R.id.home_tab_me_top_floating_value)));
        assertEquals(".ui.friends.FriendListActivity", opens(fans));
        // Not paid: the icon opens the page that sells it (user/get_user_jurisdiction/).
        assertEquals(".ui.GolfbWebViewActivity", opens(main.findViewById(R.id.home_tab_me_xzb)));
        assertTrue(last.getStringExtra("url").startsWith("https://web.service.example/purchase/?type=golf_bill"));
    }

    @Test
    public void withoutFinishedGamesThereIsNoHandicapFloatingOrScore() {
        Me.newUser("Dan");
        Activity chadian = Me.open(ChaDianDetailActivity.class);
        assertTrue(Screens.waitFor(() -> Me.shows(chadian, "暂无已完成的比赛") && Me.shows(chadian, "--"), 10000));
        Activity floating = Me.open(FloatingDetailActivity.class);
        assertTrue(Screens.waitFor(() -> Me.shows(floating, "已完成的比赛不足2场"), 10000));
        Activity scores = Me.open(UserGameScoreActivity.class);
        assertTrue(Screens.waitFor(() -> Me.shows(scores, "没有比赛成绩!"), 10000));
    }

    @Test
    public void finishedRoundsGiveHandicapFloatingAndScoreHistory() {
        UserInfoResponse me = Me.newUser("Erin");
        // What the Games module reports when a game ends: differentials 18 and 12.
        Profile.finishRound(me.uid, "g-1", "Sunrise Golf Club", "2026-05-01 08:00", 90, 72);
        Profile.finishRound(me.uid, "g-2", "Lakeside Links", "2026-05-08 08:00", 84, 72);

        Activity main = meTab();
        // handicap: best half (12) x 0.96; floating: standard deviation of 18 and 12
        assertTrue(Screens.waitFor(() -> Me.shows(main, "11.5") && Me.shows(main, "3.0"), 10000));
        Activity chadian = Me.open(ChaDianDetailActivity.class);
        assertTrue(Screens.waitFor(() -> Me.shows(chadian, "根据最近2场比赛计算，平均杆数87.0") && Me.shows(chadian, "11.5"), 10000));
        Activity floating = Me.open(FloatingDetailActivity.class);
        assertTrue(Screens.waitFor(() -> Me.shows(floating, "3.0"), 10000));

        Activity scores = Me.open(UserGameScoreActivity.class);
        assertTrue(Screens.waitFor(() -> Me.shows(scores, "Lakeside Links") && Me.shows(scores, "90"), 10000));
        assertEquals(".ui.game.ScoreDetailActivity", opens(Me.withText(scores.getWindow().getDecorView(), "Sunrise Golf Club")));
        assertEquals("g-1", last.getStringExtra("gameid"));
    }

    private static Activity personalInfo(String nickname) {
        Activity info = Me.open(PersonalInfoActivity.class);
        assertTrue(Screens.waitFor(() -> Me.shows(info, nickname), 10000));
        return info;
    }

    @Test
    public void nicknameGenderAndAvatarAreChangedAndTheQrCodeShown() throws Exception {
        Me.newUser("Fay");
        Activity info = personalInfo("Fay");
        info.findViewById(R.id.nickname).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
        Activity modify = Screens.open(edit.intent);
        ((EditText) modify.findViewById(R.id.pim_edit)).setText("Faye");
        modify.findViewById(R.id.rightbutton).performClick();
        assertTrue(Screens.waitFor(modify::isFinishing, 10000));
        shadowOf(info).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertTrue(Screens.waitFor(() -> Me.shows(info, "Faye"), 10000));

        info.findViewById(R.id.gender).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(Screens.waitFor(() -> Me.shows(info, "女"), 10000));

        info.findViewById(R.id.cover).performClick();
        Me.tapPopup("用手机拍照");
        Me.answerWithPicture(info); // the camera
        Me.answerWithPicture(info); // the crop screen
        assertTrue(Screens.waitFor(() -> Me.toasted("头像上传成功"), 10000));
        assertTrue(Screens.waitFor(() -> UserPrefs.getCover(info).startsWith("https://apis.service.example/static/avatar_"), 10000));
        assertEquals(1, UserPrefs.getGender(info));

        info.findViewById(R.id.qrcode).performClick();
        Activity qr = Screens.open(Screens.nextStarted(5000));
        ImageView code = qr.findViewById(R.id.qrcode);
        assertTrue(Me.shows(qr, "Faye"));
        assertTrue(Screens.waitFor(() -> code.getDrawable() instanceof BitmapDrawable, 10000));
    }

    @Test
    public void matchInfoNeedsARealNameAndCompletesTheProfile() throws Exception {
        Me.newUser("Ivy");
        Activity info = personalInfo("Ivy");
        assertTrue(Screens.waitFor(() -> Me.shows(info, "未完善"), 10000));
        info.findViewById(R.id.game_person_detail_info).performClick();
        Activity form = Screens.open(Screens.nextStarted(5000));
        ListItem2Layout phone = form.findViewById(R.id.game_person_detail_info_phone);
        assertTrue("the account's mobile", Screens.waitFor(() -> phone.getRightContentView().getText().length() == 11, 10000));

        form.findViewById(R.id.game_person_detail_info_savebtn).performClick();
        assertTrue(Me.toasted("请填写真实姓名"));

        ((ListItem2Layout) form.findViewById(R.id.game_person_detail_info_realname)).getRightEditTextView().setText("李艾薇");
        ((ListItem2Layout) form.findViewById(R.id.game_person_detail_info_idnumber)).getRightEditTextView().setText("11010519900307123X");
        form.findViewById(R.id.game_person_detail_info_cover).performClick();
        Me.tapPopup("用手机拍照");
        Me.answerWithPicture(form);
        Me.answerWithPicture(form);
        form.findViewById(R.id.game_person_detail_info_savebtn).performClick();
        assertTrue(Screens.waitFor(() -> Me.toasted("保存成功") && form.isFinishing(), 10000));

        Activity again = personalInfo("Ivy");
        assertTrue(Screens.waitFor(() -> Me.shows(again, "已完善"), 10000));
    }
}
