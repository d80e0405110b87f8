package com.solrenor.brother.games;

import static com.solrenor.brother.games.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.solrenor.brother.R;
import com.solrenor.brother.db.GolfDataStore;
import com.solrenor.brother.match.ScoreRecord;
import com.solrenor.brother.ui.game.CreateGameActivity;
import com.solrenor.brother.ui.game.CreateGameStartActivity;
import com.solrenor.brother.ui.game.GameDetailActivity;
import com.solrenor.brother.ui.game.GameMeRunningGameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;
import stubs.Games;

@RunWith(RobolectricTestRunner.class)
public class QuickStartTest {

    @Before
    public void setUp() {
        ApiStub.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void reachable() {
        Games.setCreateGameDown(false);
    }

    @Test
    public void instantGameTileWithNothingRunningOpensANewInstantGame() {
        SignIn.signIn("13900000401", "pw123456");
        Activity start = Screens.open(intent(CreateGameStartActivity.class));
        tapRow(start, "即时记分");
        Intent create = Screens.nextStarted(10000);
        assertEquals(CreateGameActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(3, create.getIntExtra("type", 0));
    }

    @Test
    public void instantGameTileUploadsTheOfflineGameAndListsTodaysGames() {
        int uid = SignIn.signIn("13900000402", "pw123456").uid;
        Activity tees = TeeStartTest.instantGameTees("山里没信号");
        Games.setCreateGameDown(true);
        tees.findViewById(R.id.game_group_select_tland_start_game).performClick();
        int offline = Screens.nextStarted(10000).getIntExtra("offlinegameid", -1);
        // The scoring screen keeps the first hole offline under the local game.
        GolfDataStore store = new GolfDataStore(RuntimeEnvironment.getApplication());
        ScoreRecord hole = new ScoreRecord();
        hole.gameid = "" + offline;
        hole.groupid = "-1";
        hole.userid = uid;
        hole.courtno = 1;
        hole.holeid = 1;
        hole.gross = 5;
        store.saveScore(hole);

        Games.setCreateGameDown(false);
        Activity start = Screens.open(intent(CreateGameStartActivity.class));
        tapRow(start, "即时记分");
        Activity today = next(GameMeRunningGameActivity.class);
        assertTrue(store.getAllGames().isEmpty());
        ScoreRecord sent = store.getScore("" + uid, "1", "1");
        assertEquals(1, sent.updated);
        assertEquals(5, stubs.Games.byId(Integer.parseInt(sent.gameid)).scores.get(0).gross);
        tapRow(today, "山里没信号");
        Intent detail = Screens.nextStarted(10000);
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(sent.gameid, detail.getStringExtra("gameid"));
        assertEquals(sent.groupid, detail.getStringExtra("groupid"));
    }
}
