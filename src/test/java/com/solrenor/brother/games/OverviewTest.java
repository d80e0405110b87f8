package com.solrenor.brother.games;

import static com.solrenor.brother.games.Steps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.game.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Screens;
import start.SignIn;

/** The game overview, its groups and watchers, and its menu (an instant game edited from it). */
@RunWith(RobolectricTestRunner.class)
public class OverviewTest {

    @Test
    public void aWatcherSeesTheGroupsAndThePlayersSeeTheirWatcher() {
        Play game = new Play("13900000721", "13900000722", "Lin");
        signIn("13900000723");
        Activity watching = open(GameGroupActivity.class, "gameid", game.gameid);
        waitForText(watching, "Lin");
        waitForText(watching, "进行中");
        tapRow(watching, "第一组");
        Intent detail = Screens.nextStarted(10000);
        assertEquals(GameDetailActivity.class.getName() + game.groupid, detail.getComponent().getClassName() + detail.getStringExtra("groupid"));

        signIn("13900000721");
        Activity own = open(GameGroupActivity.class, "gameid", game.gameid);
        waitForText(own, "当前围观人数(1)");
        Play.menu(own, "修改比赛");
        Intent edit = Screens.nextStarted(10000);
        assertEquals(CreateGameActivity.class.getName() + 3, edit.getComponent().getClassName() + edit.getIntExtra("type", 0));
        Activity form = Screens.open(edit); // sent without a sign-up deadline, the game has one to send back
        type(form, R.id.create_game_game_name, "周日赛");
        click(form, R.id.create_game_confirm_btn);
        toast("修改成功");
        tapRow(open(CreateGameStartActivity.class), "即时记分");
        waitForText(next(GameMeRunningGameActivity.class), "周日赛");
    }
}
