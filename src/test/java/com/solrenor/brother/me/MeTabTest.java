package com.solrenor.brother.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.ui.GolfActivity;
import com.solrenor.brother.ui.me.ChaDianDetailActivity;
import com.solrenor.brother.ui.me.FloatingDetailActivity;
import com.solrenor.brother.ui.me.UserGameScoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Screens;
import stubs.ApiStub;
import stubs.Profile;

/** The Me tab (job 1), handicap and floating coefficient (job 3), score history (job 4). */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    @Before
    public void setUp() {
        ApiStub.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps the view, or the row around it that takes the tap; what the app starts then. */
    private static Intent opens(View link) {
        assertNotNull(link);
        while (!link.hasOnClickListeners()) {
            link = (View) link.getParent();
        }
        link.performClick();
        Intent next;
        do { // the main screen may open its interstitial ad meanwhile
            next = Screens.nextStarted(10000);
        } while (next != null && next.getComponent().getClassName().endsWith(".InterstitialActivity"));
        assertNotNull("nothing opened", next);
        return next;
    }

    private static Activity meTab() {
        Activity main = Me.open(GolfActivity.class);
        main.findViewById(R.id.home_bottom_bar_tab_4).performClick();
        return main;
    }

    @Test
    public void meTabShowsTheProfileAndEachLinkOpensItsScreen() {
        Me.newUser("Carol");
        Activity main = meTab();
        TextView fans = main.findViewById(R.id.home_tab_me_top_fans_value);
        assertTrue(Screens.waitFor(() -> Me.shows(main, "Carol") && "0".contentEquals(fans.getText()), 10000));
        assertEquals("--", ((TextView) main.findViewById(R.id.home_tab_me_top_chadian_value)).getText().toString());

        String[][] links = {{"func_me_message", ".ui.session.SessionActivity"}, {"func_me_contacts", ".ui.friends.ContactGolfActivity"},
                {"func_me_team", ".ui.team.TeamListActivity"}, {"func_me_hisscore", ".ui.me.UserGameScoreActivity"},
                {"func_me_wallet", ".ui.me.MyWalletActivity"}, {"func_me_accountbook", ".ui.accountbook.AccountBookStatisticsActivity"},
                {"func_me_cards", ".ui.GolfbWebViewActivity"}, {"func_me_order", ".ui.bookcourse.BrotherBookOrderListActivity"},
                {"func_me_dynamics", ".ui.timeline.TimeLineListActivity"}, {"func_me_zuji", ".ui.WebViewActivity"},
                {"func_me_teammanager", ".ui.team.MyTeamActivity"}, {"func_me_setting", ".ui.me.NSetting"}};
        for (String[] link : links) {
            String name = main.getString(main.getResources().getIdentifier(link[0], "string", main.getPackageName()));
            assertEquals(name, link[1], opens(Me.withText(main.getWindow().getDecorView(), name)).getComponent().getShortClassName());
        }
        assertEquals(".ui.me.PersonalInfoActivity", opens(main.findViewById(R.id.home_tab_me_avatar)).getComponent().getShortClassName());
        assertEquals(".ui.me.ChaDianDetailActivity", opens(main.findViewById(R.id.home_tab_me_top_chadian_value)).getComponent().getShortClassName());
        assertEquals(".ui.me.FloatingDetailActivity", opens(main.findViewById(R.id.home_tab_me_top_floating_value)).getComponent().getShortClassName());
        assertEquals(".ui.friends.FriendListActivity", opens(fans).getComponent().getShortClassName());

        // Not paid: the icon opens the page that sells it (user/get_user_jurisdiction/).
        Intent page = opens(main.findViewById(R.id.home_tab_me_xzb));
        assertEquals(".ui.GolfbWebViewActivity", page.getComponent().getShortClassName());
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").startsWith("https://web.service.example/purchase/golf_bill"));
    }

    @Test
    public void withoutFinishedGamesThereIsNoHandicapFloatingOrScore() {
        Me.newUser("Dan");
        Activity chadian = Me.open(ChaDianDetailActivity.class);
        assertTrue(Screens.waitFor(() -> Me.shows(chadian, "暂无已完成的比赛"), 10000));
        assertEquals("--", ((TextView) chadian.findViewById(R.id.chadian_value)).getText().toString());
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
        TextView chadianValue = main.findViewById(R.id.home_tab_me_top_chadian_value);
        TextView floatingValue = main.findViewById(R.id.home_tab_me_top_floating_value);
        // handicap: best half (12) x 0.96; floating: standard deviation of 18 and 12
        assertTrue(Screens.waitFor(() -> "11.5".contentEquals(chadianValue.getText()) && "3.0".contentEquals(floatingValue.getText()), 10000));
        Activity chadian = Me.open(ChaDianDetailActivity.class);
        assertTrue(Screens.waitFor(() -> Me.shows(chadian, "根据最近2场比赛计算，平均杆数87.0"), 10000));
        assertEquals("11.5", ((TextView) chadian.findViewById(R.id.chadian_value)).getText().toString());
        Activity floating = Me.open(FloatingDetailActivity.class);
        assertTrue(Screens.waitFor(() -> "3.0".contentEquals(((TextView) floating.findViewById(R.id.floating_value)).getText()), 10000));

        Activity scores = Me.open(UserGameScoreActivity.class);
        assertTrue(Screens.waitFor(() -> Me.shows(scores, "Lakeside Links") && Me.shows(scores, "90"), 10000));
        Me.tap(scores, "Sunrise Golf Club");
        Intent detail = Screens.nextStarted(5000);
        assertEquals("g-1", detail.getStringExtra("gameid"));
    }
}
