package com.solrenor.brother.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.match.TeamDetailResponse;
import com.solrenor.brother.model.KeyValue;
import com.solrenor.brother.request.GetTeamRequest;
import com.solrenor.brother.ui.GolfActivity;
import com.solrenor.brother.ui.SelectLocationActivity;
import com.solrenor.brother.ui.team.CreateTeamActivity;
import com.solrenor.brother.ui.team.MyTeamActivity;
import com.solrenor.brother.ui.team.SearchTeamActivity;
import com.solrenor.brother.ui.team.TeamDetailActivity;
import com.solrenor.brother.ui.team.TeamListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import start.Screens;
import start.SignIn;

/** The team list in its modes and team search, the team hub, making and editing a team. */
public class TeamListTest extends Steps {

    @Test
    public void myTeamsAreListedAndSearchOpensAFoundTeam() {
        me("13914000101", "Lin");
        int id = team("远山高球队", "");
        Activity main = open(GolfActivity.class);
        tap(main, R.id.home_bottom_bar_tab_4);
        tap(main, "我的球队");
        Activity list = next(TeamListActivity.class);
        sees(list, "远山高球队");
        tap(list, "搜索球队");
        Activity search = next(SearchTeamActivity.class);
        type(search, R.id.search_team_search_key_edit, "远山");
        tap(search, R.id.search_team_search_btn);
        tap(next(TeamListActivity.class), "远山高球队");
        assertEquals(id, next(TeamDetailActivity.class).getIntent().getIntExtra("teamid", 0));
    }

    @Test
    public void aGameOrAnInvitationPicksOneOfMyTeams() {
        me("13914000111", "Ma");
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
        me("13914000121", "Qin");
        sees(open(MyTeamActivity.class), "您还没有加入任何球队");
        int id = team("青松队", "");
        Activity main = open(GolfActivity.class);
        tap(main, R.id.home_bottom_bar_tab_4);
        tap(main, "球队管理");
        tap(next(MyTeamActivity.class), "青松队");
        assertEquals(id, next(TeamDetailActivity.class).getIntent().getIntExtra("teamid", 0));
    }

    @Test
    public void aTeamMadeFromTheHubShowsInItsList() throws IOException {
        me("13914000201", "Zhao");
        Activity hub = open(MyTeamActivity.class);
        tap(hub, R.id.create_team_btn);
        Activity create = next(CreateTeamActivity.class);
        tap(create, R.id.create_team_cover);
        menu("从相册选择");
        pickPicture(create);
        tap(create, R.id.create_team_name);
        edit(create, "长风队");
        tap(create, R.id.create_team_time);
        confirm();
        tap(create, R.id.create_team_address);
        Activity provinces = next(SelectLocationActivity.class);
        tap(provinces, "广东");
        Activity cities = next(SelectLocationActivity.class);
        tap(cities, "深圳");
        back(provinces, cities);
        back(create, provinces);
        tap(create, R.id.rightimgbutton);
        toast("创建成功");
        back(hub, create);
        tap(hub, "长风队");
        sees(next(TeamDetailActivity.class), "队长：Zhao");
    }

    @Test
    public void theLeaderRenamesTheTeamAndChangesItsLogo() throws IOException {
        me("13914000211", "Sun");
        int id = team("旧名队", "");
        tap(open(TeamDetailActivity.class, id), "球队信息");
        Activity edit = next(CreateTeamActivity.class);
        assertEquals("广东  深圳", ((TextView) edit.findViewById(R.id.create_team_address_content)).getText().toString());
        tap(edit, R.id.create_team_cover);
        menu("从相册选择");
        pickPicture(edit);
        GetTeamRequest get = new GetTeamRequest();
        get.teamid = id;
        assertTrue(Screens.waitFor(() -> !((TeamDetailResponse) SignIn.call(get, TeamDetailResponse.class)).team_info.team_picurl.isEmpty(), 10000));
        tap(edit, R.id.create_team_name);
        edit(edit, "新名队");
        tap(edit, R.id.rightimgbutton);
        toast("修改成功");
        sees(open(TeamDetailActivity.class, id), "新名队");
    }

    @Test
    public void aTeamNeedsALogo() {
        Activity create = open(CreateTeamActivity.class);
        tap(create, R.id.rightimgbutton);
        toast("请选择球队LOGO");
    }
}
