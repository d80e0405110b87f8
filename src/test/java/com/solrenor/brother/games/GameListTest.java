package com.solrenor.brother.games;

import static com.solrenor.brother.games.Steps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.match.GroupChatInfo;
import com.solrenor.brother.request.CreateGameRequest;
import com.solrenor.brother.ui.GolfActivity;
import com.solrenor.brother.ui.game.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Screens;
import start.SignIn;
import stubs.Teams;

/** The game lists of the home tab, and the game search. */
@RunWith(RobolectricTestRunner.class)
public class GameListTest {

    /** A game on 西山云顶, sent by the app's own request as the create screens send it. */
    static String create(int type, String name, long start, String teamid, String attenders, String tees, String... industry) {
        CreateGameRequest req = new CreateGameRequest();
        req.gametype = type;
        req.name = name;
        req.courseid = "102";
        req.court_info = type == 2 ? null : "1021,1022";
        req.pre_starttime = "" + start;
        req.privacy = 2; // seen by its players only
        req.teamid = teamid;
        req.attenders = attenders;
        req.attender_tland = tees;
        req.industryid = industry.length > 0 ? industry[0] : null;
        return ((GroupChatInfo) SignIn.call(req, GroupChatInfo.class)).gameid;
    }

    /** The list of one kind on the home tab, once its tab is chosen. */
    static View list(Activity main, int tab, String type) {
        ((RadioGroup) main.findViewById(R.id.tabwidget_tabs_layout)).getChildAt(tab).performClick();
        for (Fragment home : ((FragmentActivity) main).getSupportFragmentManager().getFragments())
            for (Fragment f : home.getChildFragmentManager().getFragments())
                if (f instanceof GameListFragment && type.equals(((GameListFragment) f).type)) return f.getView();
        throw new AssertionError(type);
    }

    static void opens(View list, String title, Class<?> screen, String gameid) {
        tapRow(list, title);
        Intent next = Screens.nextStarted(5000);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(gameid, next.getStringExtra("gameid"));
    }

    @Test
    public void eachKindListsItsGamesPageByPageAndOpensThemByState() {
        int me = signIn("13900000101");
        int friend = SignIn.register("13900000102", "pw123456", "Zhao").uid;
        long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
        String one = create(3, "单组直播", now, null, "0:" + me, me + ",BLUE");
        String two = create(3, "两组直播", now - 60000, null, "0:" + me + "|0:" + friend, me + ",BLUE");
        String team = create(1, "晨练队月赛", now + day, "" + Teams.add(me, "晨练队").teamid, "" + me, null);
        String newest = null;
        for (int i = 1; i <= 16; i++) {
            newest = create(2, String.format("周末约球%02d", i), now + i * day, null, "" + me, null);
        }
        Activity main = open(GolfActivity.class);
        View live = list(main, 0, "direct_seeding");
        opens(live, "单组直播", GameDetailActivity.class, one);
        opens(live, "两组直播", GameGroupActivity.class, two);
        opens(list(main, 1, "apply"), "晨练队月赛", ApplyGameActivity.class, team);
        View meetups = list(main, 2, "yueqiu");
        opens(meetups, "周末约球16", ApplyGameActivity.class, newest);
        RecyclerView rows = meetups.findViewById(R.id.game_list_sticky_recyclerview);
        int[] at = {0};
        assertTrue("page 2 as the list scrolls", Screens.waitFor(() -> {
            rows.scrollToPosition(Math.min(at[0]++, rows.getAdapter().getItemCount() - 1));
            return find(meetups, "周末约球01") != null;
        }, 20000));
        waitForText(list(main, 3, "schedule"), "两组直播"); // earliest first
    }

    @Test
    public void meetupsAreFoundByNameCourseAndIndustryAndANonMatchSaysSo() {
        int me = signIn("13900000201");
        long later = System.currentTimeMillis() + 24 * 3600 * 1000L;
        create(2, "湖畔约球", later, null, "" + me, null, "1"); // 金融
        create(2, "湖畔夜场约球", later, null, "" + me, null, "2"); // 互联网
        tapRow(list(open(GolfActivity.class), 2, "yueqiu"), "搜索");
        Activity filter = next(GameSearchFilterActivity.class);
        type(filter, R.id.game_search_filter_name, "湖畔");
        click(filter, R.id.game_search_filter_course_btn);
        Activity courses = next(SelectCourseActivity.class);
        tapRow(courses, "西山云顶球会");
        back(filter, courses);
        click(filter, R.id.game_search_filter_industry_btn);
        Activity industries = next(SelectItemActivity.class);
        tapRow(industries, "互联网");
        back(filter, industries);
        click(filter, R.id.game_search_filter_search_btn);
        Activity found = next(GameSearchResultActivity.class);
        waitForText(found, "湖畔夜场约球");
        assertNull(find(found.getWindow().getDecorView(), "湖畔约球"));
        type(filter, R.id.game_search_filter_name, "不存在的比赛");
        click(filter, R.id.game_search_filter_search_btn);
        waitForText(next(GameSearchResultActivity.class), "无搜索结果");
    }
}
