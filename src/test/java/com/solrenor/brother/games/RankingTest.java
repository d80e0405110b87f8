package com.solrenor.brother.games;

import static com.solrenor.brother.games.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.request.EndWholeGameRequest;
import com.solrenor.brother.ui.WebViewActivity;
import com.solrenor.brother.ui.game.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Screens;
import start.SignIn;

/** The net ranking over six holes; the rankings of a game and their sharing. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    static String loaded(Activity a) {
        WebView web = a.findViewById(R.id.base_webview_id);
        assertTrue(Screens.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void theNetRankingOfSixPickedHolesIsSaved() {
        Play game = new Play("13900000731", "13900000732", "Wu");
        game.scores(game.me, 1, 18, 4);
        game.scores(game.me, 1, 3, 7);
        game.scores(game.me, 10, 12, 7); // 90, 42 on the six holes: handicap (42 x 3 - 72) x 0.8 = 43.2
        game.scores(game.friend, 1, 18, 4);
        game.scores(game.friend, 4, 6, 7); // 81, 24 on the six holes: no handicap
        EndWholeGameRequest end = new EndWholeGameRequest();
        end.gameid = game.gameid;
        assertTrue(((BaseResponse) SignIn.call(end, BaseResponse.class)).error_code > 0);
        // As the overview's menu opens it for a team game (type 1 or 4).
        Activity holes = open(CreateNetBarActivity.class, "gameid", game.gameid, "halfplace", info(game.gameid).game_info.court_info);
        for (String hole : new String[] {"东1", "东2", "东3", "西1", "西2"}) waitForText(holes, hole).performClick();
        click(holes, R.id.create_net_bar_preview);
        toast("请选择6个洞");
        waitForText(holes, "西3").performClick();
        click(holes, R.id.create_net_bar_preview);
        Intent preview = Screens.nextStarted(10000);
        String page = Screens.page(preview.getStringExtra("url"));
        int mine = page.indexOf("13900000731</td><td>90</td><td>43.2</td><td>46.8"), his = page.indexOf("Wu</td><td>81</td><td>0.0</td><td>81.0");
        assertTrue(page, mine >= 0 && mine < his);
        Activity web = Screens.open(preview);
        click(web, R.id.rightbutton); // 确认成绩
        toast("保存成功");
        assertEquals("1,2,3|10,11,12", info(game.gameid).game_info.netholes);
    }

    @Test
    public void rankingsOfTheEnteredScoresAreShownAndShared() {
        Play game = new Play("13900000733", "13900000734", "Zhou");
        game.scores(game.me, 1, 18, 5);
        game.scores(game.friend, 1, 9, 4);
        Activity ranks = open(ScoreDetailActivity.class, "gameid", game.gameid);
        String all = Screens.page(loaded(ranks));
        assertTrue(all, all.contains("<td>1</td><td>Zhou</td><td>9</td><td>36</td><td>E</td>") && all.contains("<td>2</td><td>13900000733</td><td>18</td><td>90</td><td>+18</td>"));
        waitForText(ranks, "各洞成绩").performClick();
        assertTrue(Screens.page(loaded(ranks)).contains("<td>Zhou</td><td>4</td>"));
        click(ranks, R.id.rightimgbutton);
        popup(ranks, v -> find(v, "分享到"));
    }
}
