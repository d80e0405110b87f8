package com.solrenor.brother.teams;

import static com.solrenor.brother.teams.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.match.TeamDetailResponse;
import com.solrenor.brother.request.GetTeamRequest;
import com.solrenor.brother.ui.SelectLocationActivity;
import com.solrenor.brother.ui.team.CreateTeamActivity;
import com.solrenor.brother.ui.team.MyTeamActivity;
import com.solrenor.brother.ui.team.TeamDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;

/** Job 3: creating a team from the hub, and its leader editing it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class CreateTeamTest {

    @Before
    public void setUp() {
        ApiStub.start();
    }

    @Test
    public void aTeamMadeFromTheHubShowsInItsList() throws IOException {
        user("13914000201", "Zhao");
        as("13914000201");
        Activity hub = Screens.open(screen(MyTeamActivity.class));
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
        Activity detail = next(TeamDetailActivity.class);
        sees(detail, "队长：Zhao");
    }

    @Test
    public void theLeaderRenamesTheTeamAndChangesItsLogo() throws IOException {
        user("13914000211", "Sun");
        as("13914000211");
        int id = team("旧名队", "");
        Activity detail = Screens.open(screen(TeamDetailActivity.class).putExtra("teamid", id));
        tap(detail, "球队信息");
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
        sees(Screens.open(screen(TeamDetailActivity.class).putExtra("teamid", id)), "新名队");
    }

    @Test
    public void aTeamNeedsALogo() {
        Activity create = Screens.open(screen(CreateTeamActivity.class));
        tap(create, R.id.rightimgbutton);
        toast("请选择球队LOGO");
    }
}
