package com.solrenor.brother.games;

import static com.solrenor.brother.games.Steps.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.solrenor.brother.R;
import com.solrenor.brother.match.GroupChatInfo;
import com.solrenor.brother.request.CreateGameRequest;
import com.solrenor.brother.ui.GolfActivity;
import com.solrenor.brother.ui.game.GameSearchFilterActivity;
import com.solrenor.brother.ui.game.GameSearchResultActivity;
import com.solrenor.brother.ui.game.SelectCourseActivity;
import com.solrenor.brother.ui.game.SelectItemActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class GameSearchTest {

    @Before
    public void setUp() {
        ApiStub.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static void meetup(String name, String courseid, String industryid) {
        CreateGameRequest req = new CreateGameRequest();
        req.gametype = 2;
        req.name = name;
        req.courseid = courseid;
        req.industryid = industryid;
        req.pre_starttime = "" + (System.currentTimeMillis() + 24 * 3600 * 1000L);
        SignIn.call(req, GroupChatInfo.class);
    }

    @Test
    public void meetupsAreFoundByNameCourseAndIndustryAndANonMatchSaysSo() {
        SignIn.signIn("13900000201", "pw123456");
        meetup("湖畔约球", "201", "2");
        meetup("湖畔夜场", "201", "1");
        meetup("山顶约球", "301", "2");

        Activity main = Screens.open(intent(GolfActivity.class));
        android.view.View meetups = GameListTest.list(main, 2, "yueqiu");
        Screens.waitFor(() -> meetups.findViewById(R.id.home_game_list_header_search_layout_id) != null, 10000);
        meetups.findViewById(R.id.home_game_list_header_search_layout_id).performClick();
        Activity filter = next(GameSearchFilterActivity.class);
        type(filter, R.id.game_search_filter_name, "湖畔");
        filter.findViewById(R.id.game_search_filter_course_btn).performClick();
        Activity courses = next(SelectCourseActivity.class);
        tapRow(courses, "滨江湾高尔夫球场");
        back(filter, courses);
        filter.findViewById(R.id.game_search_filter_industry_btn).performClick();
        Activity industries = next(SelectItemActivity.class);
        tapRow(industries, "互联网");
        back(filter, industries);
        filter.findViewById(R.id.game_search_filter_search_btn).performClick();
        Activity found = next(GameSearchResultActivity.class);
        waitForText(found, "湖畔约球");
        org.junit.Assert.assertNull(find(found.getWindow().getDecorView(), "湖畔夜场"));

        type(filter, R.id.game_search_filter_name, "不存在的比赛");
        filter.findViewById(R.id.game_search_filter_search_btn).performClick();
        waitForText(next(GameSearchResultActivity.class), "无搜索结果");
    }
}
