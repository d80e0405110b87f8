package com.solrenor.brother.games;

import static com.solrenor.brother.games.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solrenor.brother.R;
import com.solrenor.brother.db.GolfDataStore;
import com.solrenor.brother.match.ScoreRecord;
import com.solrenor.brother.model.TeamInfo;
import com.solrenor.brother.ui.game.*;
import com.solrenor.brother.ui.team.TeamListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Screens;
import start.SignIn;
import stubs.Games;
import stubs.Teams;

/** The quick-start menu, and creating and editing games of each type. */
@RunWith(RobolectricTestRunner.class)
public class CreateGameTest {

    @Test
    public void instantGameTileOpensANewInstantGameWhichIfNotSentIsKeptOfflineThenUploadedByTheTile() {
        int me = signIn("13900000402");
        tapRow(open(CreateGameStartActivity.class), "即时记分"); // nothing running yet
        Activity tees = instantGameTees(next(CreateGameActivity.class), "山里没信号");
        Games.setCreateGameDown(true);
        click(tees, R.id.game_group_select_tland_start_game);
        int offline = Screens.nextStarted(10000).getIntExtra("offlinegameid", -1);
        Games.setCreateGameDown(false);
        GolfDataStore store = new GolfDataStore(RuntimeEnvironment.getApplication());
        assertEquals("山里没信号", store.getGame(offline).gamename);
        ScoreRecord hole = new ScoreRecord(); // as the scoring screen keeps a hole offline
        hole.gameid = "" + offline;
        hole.groupid = "-1";
        hole.userid = me;
        hole.courtno = hole.holeid = 1;
        hole.gross = 5;
        store.saveScore(hole);

        tapRow(open(CreateGameStartActivity.class), "即时记分");
        tapRow(next(GameMeRunningGameActivity.class), "山里没信号");
        Intent detail = Screens.nextStarted(10000);
        assertTrue(store.getAllGames().isEmpty());
        ScoreRecord sent = store.getScore("" + me, "1", "1");
        assertEquals(sent.gameid + sent.groupid + 1, detail.getStringExtra("gameid") + detail.getStringExtra("groupid") + sent.updated);
    }

    @Test
    public void meetupIsCreatedThenEditedFromItsSignUpPage() {
        signIn("13900000301");
        Activity create = open(CreateGameActivity.class, "type", 2);
        type(create, R.id.create_game_game_name, "周末约球");
        pickCourse(create, "西山云顶球会");
        click(create, R.id.create_game_select_industry);
        Activity industries = next(SelectIndustryActivity.class);
        click(industries, R.id.select_industry_me_industry); // one's own industry first
        Activity mine = next(SelectItemActivity.class);
        tapRow(mine, "金融");
        back(industries, mine);
        tapRow(industries, "互联网");
        click(industries, R.id.rightbutton);
        back(create, industries);
        pickTime(create, R.id.create_game_start_time, 2);
        pickTime(create, R.id.create_game_enroll_over_time, 1);
        click(create, R.id.create_game_confirm_btn);
        dialogButton(R.id.confirm_dialog_negative); // share later
        Activity apply = next(ApplyGameActivity.class);
        waitForText(apply, "周末约球");
        assertEquals("互联网", info(apply.getIntent().getStringExtra("gameid")).game_info.industry_requirement.get(0).name);
        click(apply, R.id.rightimgbutton);
        popup(apply, v -> find(v, "修改比赛")).performClick();
        Activity edit = next(CreateGameActivity.class);
        type(edit, R.id.create_game_game_name, "周日约球");
        click(edit, R.id.create_game_confirm_btn);
        toast("修改成功");
        back(apply, edit);
        waitForText(apply, "周日约球");
    }

    @Test
    public void meetupWithoutCourseIsNotSent() {
        signIn("13900000303");
        Activity create = open(CreateGameActivity.class, "type", 2);
        pickTime(create, R.id.create_game_start_time, 2);
        click(create, R.id.create_game_confirm_btn);
        toast("请选择球场");
    }

    static Activity teamGame(Activity create, String name) {
        type(create, R.id.create_game_game_name, name);
        pickCourse(create, "燕山湖高尔夫俱乐部", "A场", "C场");
        pickTime(create, R.id.create_game_start_time, 3);
        pickTime(create, R.id.create_game_enroll_over_time, 1);
        return create;
    }

    @Test
    public void teamGameWithSquadsAndPriceOpensItsSignUpPage() {
        Teams.Team team = Teams.add(signIn("13900000302"), "飞鹰队");
        team.is_pay_jurisdiction = 1; // the team may take payments
        // As the team's game list opens it (team/get_team/ tells whether the team takes payments).
        Activity create = teamGame(open(CreateGameActivity.class, "type", 1, "teamid", "" + team.teamid, "teamname", "飞鹰队"), "飞鹰月赛");
        click(create, R.id.create_game_fendui_info);
        Activity squads = next(EditSquadActivity.class);
        ViewGroup rows = (ViewGroup) squads.findViewById(101).getParent().getParent(); // two blank squads
        ((EditText) rows.getChildAt(0).findViewById(101)).setText("红队");
        ((EditText) rows.getChildAt(1).findViewById(101)).setText("蓝队");
        click(squads, R.id.rightbutton);
        back(create, squads);
        click(create, R.id.create_game_price_value);
        Activity price = next(GameSetPriceActivity.class);
        assertTrue(price.findViewById(R.id.set_price_prepay_row).isShown());
        type(price, R.id.set_price_cost, "680元/人");
        click(price, R.id.rightbutton);
        back(create, price);
        click(create, R.id.create_game_confirm_btn);
        Activity apply = next(ApplyGameActivity.class);
        waitForText(apply, "飞鹰月赛");
        waitForText(apply, "蓝队");
    }

    @Test
    public void teamAgainstTeamGameInvitesAnotherTeam() {
        Teams.add(signIn("13900000304"), "猎豹队");
        Teams.Team rival = Teams.add(SignIn.register("13900000305", "pw123456", "Li").uid, "海豚队");
        Activity create = open(CreateGameActivity.class, "type", 4);
        click(create, R.id.create_game_game_team_initiator);
        Activity teams = next(TeamListActivity.class);
        tapRow(teams, "猎豹队");
        back(create, teams);
        teamGame(create, "猎豹海豚对抗赛");
        click(create, R.id.create_game_game_team_invited);
        Activity invited = next(InvitedTeamActivity.class);
        type(invited, R.id.kw, "海豚");
        click(invited, R.id.search);
        // The team search (team/search_team/) is the teams' own screen; it hands back the team picked.
        TeamInfo picked = new TeamInfo();
        picked.teamid = rival.teamid;
        picked.team_name = rival.team_name;
        shadowOf(invited).receiveResult(Screens.nextStarted(5000), Activity.RESULT_OK, new Intent().putExtra("result", picked));
        waitForText(invited, "海豚队");
        invited.onBackPressed();
        back(create, invited);
        click(create, R.id.create_game_confirm_btn);
        Activity apply = next(ApplyGameActivity.class);
        waitForText(apply, "猎豹海豚对抗赛");
        View teamsRow = apply.findViewById(R.id.apply_game_detail_team_logos_layout);
        waitForText(teamsRow, "参与比赛的球队(共2队)");
        waitForText(teamsRow, "猎豹队");
        waitForText(teamsRow, "海豚队");
    }
}
