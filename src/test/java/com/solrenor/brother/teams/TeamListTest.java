package com.solrenor.brother.teams;

import static com.solrenor.brother.teams.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.solrenor.brother.R;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.model.KeyValue;
import com.solrenor.brother.ui.GolfActivity;
import com.solrenor.brother.ui.team.MyTeamActivity;
import com.solrenor.brother.ui.team.SearchTeamActivity;
import com.solrenor.brother.ui.team.TeamDetailActivity;
import com.solrenor.brother.ui.team.TeamListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.Screens;
import stubs.ApiStub;

/** Jobs 1 and 2: the team list in its modes, team search, and the team hub. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class TeamListTest {

    @Before
    public void setUp() {
        ApiStub.start();
    }

    @Test
    public void myTeamsAreListedAndSearchOpensAFoundTeam() {
        user("13914000101", "Lin");
        as("13914000101");
        int id = team("远山高球队", "");
        Activity main = Screens.open(screen(GolfActivity.class));
        tap(main, R.id.home_bottom_bar_tab_4);
        tap(main, "我的球队");
        Activity list = next(TeamListActivity.class);
        sees(list, "远山高球队");
        tap(list, "搜索球队");
        Activity search = next(SearchTeamActivity.class);
        type(search, R.id.search_team_search_key_edit, "远山");
        tap(search, R.id.search_team_search_btn);
        Activity found = next(TeamListActivity.class);
        tap(found, "远山高球队");
        assertEquals(id, Screens.open(Screens.nextStarted(5000)).getIntent().getIntExtra("teamid", 0));
    }

    @Test
    public void aGameOrAnInvitationPicksOneOfMyTeams() {
        user("13914000111", "Ma");
        as("13914000111");
        int id = team("晨曦队", "");
        Activity pick = Screens.open(screen(TeamListActivity.class).putExtra("from", "selectTeam"));
        tap(pick, "晨曦队");
        KeyValue kv = (KeyValue) shadowOf(pick).getResultIntent().getSerializableExtra("getselectitem");
        assertEquals(id + " 晨曦队", kv.key + " " + kv.value);

        Activity invite = Screens.open(screen(TeamListActivity.class).putExtra("from", "invateCard").putExtra("gameid", "7"));
        tap(invite, "晨曦队");
        assertTrue(Screens.waitFor(invite::isFinishing, 10000));
        assertTrue(shadowOf(invite).getResultIntent().getBooleanExtra("result", false));
        SessionDao sessions = new SessionDao(RuntimeEnvironment.getApplication());
        assertTrue("the card's team chat is in the chat list", Screens.waitFor(() -> sessions.getSession(id, 0)._id > 0, 10000));
    }

    @Test
    public void theHubListsMyTeamsAndOpensOne() {
        user("13914000121", "Qin");
        as("13914000121");
        Activity empty = Screens.open(screen(MyTeamActivity.class));
        sees(empty, "您还没有加入任何球队");
        int id = team("青松队", "");
        Activity main = Screens.open(screen(GolfActivity.class));
        tap(main, R.id.home_bottom_bar_tab_4);
        tap(main, "球队管理");
        Activity hub = next(MyTeamActivity.class);
        tap(hub, "青松队");
        assertEquals(id, next(TeamDetailActivity.class).getIntent().getIntExtra("teamid", 0));
    }

    @Test
    public void searchNeedsAKeyword() {
        Activity search = Screens.open(screen(SearchTeamActivity.class));
        type(search, R.id.search_team_search_key_edit, "  ");
        tap(search, R.id.search_team_search_btn);
        toast("请输入搜索的关键字");
    }
}
