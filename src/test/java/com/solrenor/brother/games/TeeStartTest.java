package com.solrenor.brother.games;

import static com.solrenor.brother.games.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solrenor.brother.R;
import com.solrenor.brother.db.GolfDataStore;
import com.solrenor.brother.match.GameDetail;
import com.solrenor.brother.match.GroupChatInfo;
import com.solrenor.brother.model.GroupInfo;
import com.solrenor.brother.request.CreateGameRequest;
import com.solrenor.brother.request.GetGameInfoRequest;
import com.solrenor.brother.ui.game.CreateGameActivity;
import com.solrenor.brother.ui.game.GameDetailActivity;
import com.solrenor.brother.ui.game.GameGroupSelectTlandActivity;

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
public class TeeStartTest {

    @Before
    public void setUp() {
        ApiStub.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void reachable() {
        Games.setCreateGameDown(false);
    }

    /** An instant game for the signed-in user on 燕山湖 (A and B), up to the tee screen. */
    static Activity instantGameTees(String name) {
        Activity create = Screens.open(intent(CreateGameActivity.class).putExtra("type", 3));
        type(create, R.id.create_game_game_name, name);
        CreateGameTest.pickCourse(create, "燕山湖高尔夫俱乐部", "A场", "B场");
        create.findViewById(R.id.create_game_confirm_btn).performClick();
        return next(GameGroupSelectTlandActivity.class);
    }

    @Test
    public void instantGameStartsOnDefaultTeesAndOpensScoring() {
        int uid = SignIn.signIn("13900000601", "pw123456").uid;
        Activity tees = instantGameTees("清晨九洞");
        tees.findViewById(R.id.game_group_select_tland_start_game).performClick();
        Intent detail = Screens.nextStarted(10000);
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        GameDetail game = info(detail.getStringExtra("gameid"));
        assertEquals("清晨九洞", game.game_info.name);
        assertEquals(3, game.game_info.gamestate);
        assertEquals(detail.getStringExtra("groupid"), game.group_info.get(0).groupid);
        assertEquals("BLUE", game.group_info.get(0).group_user.get(0).tland);
        assertEquals(uid, game.group_info.get(0).group_user.get(0).userid);
    }

    @Test
    public void instantGameThatCannotBeSentIsKeptOffline() {
        SignIn.signIn("13900000602", "pw123456");
        Activity tees = instantGameTees("断网也能打");
        Games.setCreateGameDown(true);
        tees.findViewById(R.id.game_group_select_tland_start_game).performClick();
        Intent detail = Screens.nextStarted(10000);
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("-1", detail.getStringExtra("groupid"));
        assertEquals("断网也能打", new GolfDataStore(RuntimeEnvironment.getApplication())
                .getGame(detail.getIntExtra("offlinegameid", -1)).gamename);
    }

    static GameDetail info(String gameid) {
        GetGameInfoRequest req = new GetGameInfoRequest();
        req.gameid = gameid;
        return (GameDetail) SignIn.call(req, GameDetail.class);
    }

    /** Taps the tee icon of the player row showing name, then the popup's tee number index. */
    static void pickTee(Activity tees, String name, int index) {
        ((ViewGroup) waitForText(tees, name).getParent()).findViewById(R.id.selecttland).performClick();
        for (android.view.View root : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
                .extract(tees.getWindowManager())).getViews()) {
            ViewGroup icons = root.findViewById(R.id.tlandlayout);
            if (icons != null && root.isShown()) {
                icons.getChildAt(index).performClick();
            }
        }
    }

    @Test
    public void secondGroupPicksItsTeesThenStartsAndChangesThem() {
        int me = SignIn.signIn("13900000603", "pw123456").uid;
        int friend = SignIn.register("13900000604", "pw123456", "Wang").uid;
        CreateGameRequest req = new CreateGameRequest();
        req.name = "两组同场";
        req.gametype = 3;
        req.courseid = "201";
        req.court_info = "2011,2012";
        req.pre_starttime = "" + System.currentTimeMillis();
        req.attenders = "0:" + me + "|0:" + friend;
        req.attender_tland = me + ",WHITE";
        req.male_tland = "GOLD";
        String gameid = ((GroupChatInfo) SignIn.call(req, GroupChatInfo.class)).gameid;
        GameDetail game = info(gameid);
        GroupInfo second = game.group_info.get(1);
        assertEquals(0, second.group_start_status);

        // As the group screen opens it; the game's men's tee (GOLD) is not on this course, so none is given.
        Activity tees = Screens.open(intent(GameGroupSelectTlandActivity.class).putExtra("groupusers", second)
                .putExtra("courseid", "201").putExtra("gameid", gameid).putExtra("groupid", second.groupid)
                .putExtra("gameformat", 0).putExtra("maletland", game.game_info.male_tland)
                .putExtra("femaletland", game.game_info.female_tland));
        waitForText(tees, "Wang");
        tees.findViewById(R.id.game_group_select_tland_start_game).performClick();
        toast("请为所有球手选好T台");
        pickTee(tees, "Wang", 0);
        tees.findViewById(R.id.game_group_select_tland_start_game).performClick();
        Intent detail = Screens.nextStarted(10000);
        assertEquals(second.groupid, detail.getStringExtra("groupid"));
        assertEquals(3, info(gameid).group_info.get(1).group_start_status);
        assertEquals("BLUE", info(gameid).group_info.get(1).group_user.get(0).tland);

        // The scoring screen's "change tees" opens the same screen in modify mode.
        Activity change = Screens.open(intent(GameGroupSelectTlandActivity.class).putExtra("from", "modify")
                .putExtra("groupusers", info(gameid).group_info.get(1)).putExtra("courseid", "201")
                .putExtra("gameid", gameid).putExtra("groupid", second.groupid));
        pickTee(change, "Wang", 2);
        change.findViewById(R.id.game_group_select_tland_start_game).performClick();
        toast("修改成功");
        assertTrue(Screens.waitFor(change::isFinishing, 5000));
        assertEquals("RED", info(gameid).group_info.get(1).group_user.get(0).tland);
    }
}
