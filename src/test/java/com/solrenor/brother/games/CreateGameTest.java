package com.solrenor.brother.games;

import static com.solrenor.brother.games.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.game.ApplyGameActivity;
import com.solrenor.brother.ui.game.CreateGameActivity;
import com.solrenor.brother.ui.game.EditSquadActivity;
import com.solrenor.brother.ui.game.GameSetPriceActivity;
import com.solrenor.brother.ui.game.InvitedTeamActivity;
import com.solrenor.brother.model.TeamInfo;
import com.solrenor.brother.ui.game.SelectCourseActivity;
import com.solrenor.brother.ui.game.SelectGameHalfPlaceActivity;
import com.solrenor.brother.ui.team.TeamListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;
import stubs.Teams;

@RunWith(RobolectricTestRunner.class)
public class CreateGameTest {

    @Before
    public void setUp() {
        ApiStub.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Picks a course, and its front and back half-courses if given, through SelectCourseActivity. */
    static void pickCourse(Activity create, String course, String... halves) {
        create.findViewById(R.id.create_game_course_name).performClick();
        Activity select = next(SelectCourseActivity.class);
        tapRow(select, course);
        if (halves.length > 0) {
            Activity half = next(SelectGameHalfPlaceActivity.class);
            int[] sides = {R.id.halp_place_court_before_container, R.id.halp_place_court_after_container};
            for (int i = 0; i < halves.length; i++) {
                int side = sides[i];
                assertTrue(Screens.waitFor(() -> find(half.findViewById(side), halves[0]) != null, 10000));
                find(half.findViewById(side), halves[i]).performClick();
            }
            half.findViewById(R.id.rightbutton).performClick();
            back(select, half);
        }
        back(create, select);
    }

    @Test
    public void meetupIsCreatedThenEditedFromItsSignUpPage() {
        SignIn.signIn("13900000301", "pw123456");
        Activity create = Screens.open(intent(CreateGameActivity.class).putExtra("type", 2));
        type(create, R.id.create_game_game_name, "周末约球");
        pickCourse(create, "西山云顶球会");
        pickTime(create, R.id.create_game_start_time, 2);
        pickTime(create, R.id.create_game_enroll_over_time, 1);
        create.findViewById(R.id.create_game_confirm_btn).performClick();
        dialogButton(R.id.confirm_dialog_negative);
        Activity apply = next(ApplyGameActivity.class);
        waitForText(apply, "周末约球");

        apply.findViewById(R.id.rightimgbutton).performClick();
        tapPopup(apply, "修改比赛");
        Activity edit = next(CreateGameActivity.class);
        type(edit, R.id.create_game_game_name, "周日约球");
        edit.findViewById(R.id.create_game_confirm_btn).performClick();
        toast("修改成功");
        back(apply, edit);
        waitForText(apply, "周日约球");
    }

    @Test
    public void meetupWithoutCourseIsNotSent() {
        SignIn.signIn("13900000303", "pw123456");
        Activity create = Screens.open(intent(CreateGameActivity.class).putExtra("type", 2));
        pickTime(create, R.id.create_game_start_time, 2);
        create.findViewById(R.id.create_game_confirm_btn).performClick();
        toast("请选择球场");
    }

    @Test
    public void teamAgainstTeamGameInvitesAnotherTeam() {
        int uid = SignIn.signIn("13900000304", "pw123456").uid;
        Teams.add(uid, "猎豹队");
        Teams.Team rival = Teams.add(SignIn.register("13900000305", "pw123456", "Li").uid, "海豚队");
        Activity create = Screens.open(intent(CreateGameActivity.class).putExtra("type", 4));
        create.findViewById(R.id.create_game_game_team_initiator).performClick();
        Activity teams = next(TeamListActivity.class);
        tapRow(teams, "猎豹队");
        back(create, teams);

        create.findViewById(R.id.create_game_game_team_invited).performClick();
        Activity invited = next(InvitedTeamActivity.class);
        type(invited, R.id.kw, "海豚");
        invited.findViewById(R.id.search).performClick();
        // The team search (team/search_team/) is the teams' own screen: it hands back the team picked.
        Intent search = Screens.nextStarted(5000);
        assertEquals("海豚", search.getStringExtra("searchKey"));
        TeamInfo picked = new TeamInfo();
        picked.teamid = rival.teamid;
        picked.team_name = rival.team_name;
        shadowOf(invited).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("result", picked));
        waitForText(invited, "海豚队");
        invited.onBackPressed();
        back(create, invited);

        type(create, R.id.create_game_game_name, "猎豹海豚对抗赛");
        pickCourse(create, "白云山麓球会", "山场", "谷场");
        pickTime(create, R.id.create_game_start_time, 5);
        pickTime(create, R.id.create_game_enroll_over_time, 2);
        create.findViewById(R.id.create_game_confirm_btn).performClick();
        Activity apply = next(ApplyGameActivity.class);
        waitForText(apply, "猎豹海豚对抗赛");
        waitForText(apply, "海豚队");
    }

    @Test
    public void teamGameWithSquadsAndPriceOpensItsSignUpPage() {
        int uid = SignIn.signIn("13900000302", "pw123456").uid;
        Teams.add(uid, "飞鹰队");
        Activity create = Screens.open(intent(CreateGameActivity.class).putExtra("type", 1));
        create.findViewById(R.id.create_game_team_name).performClick();
        Activity teams = next(TeamListActivity.class);
        tapRow(teams, "飞鹰队");
        back(create, teams);
        type(create, R.id.create_game_game_name, "飞鹰月赛");
        pickCourse(create, "燕山湖高尔夫俱乐部", "A场", "C场");
        pickTime(create, R.id.create_game_start_time, 3);
        pickTime(create, R.id.create_game_enroll_over_time, 1);

        create.findViewById(R.id.create_game_fendui_info).performClick();
        Activity squads = next(EditSquadActivity.class);
        java.util.List<android.widget.EditText> rows = edits(squads);
        rows.get(0).setText("红队");
        rows.get(1).setText("蓝队");
        squads.findViewById(R.id.rightbutton).performClick();
        back(create, squads);

        create.findViewById(R.id.create_game_price_value).performClick();
        Activity price = next(GameSetPriceActivity.class);
        type(price, R.id.set_price_cost, "680元/人");
        price.findViewById(R.id.rightbutton).performClick();
        back(create, price);
        assertEquals("680元/人", ((com.solrenor.brother.widget.ListItem1Layout) create.findViewById(R.id.create_game_price_value)).getContent());

        create.findViewById(R.id.create_game_confirm_btn).performClick();
        Activity apply = next(ApplyGameActivity.class);
        waitForText(apply, "飞鹰月赛");
        waitForText(apply, "蓝队");
    }
}
