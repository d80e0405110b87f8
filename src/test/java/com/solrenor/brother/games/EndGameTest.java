package com.solrenor.brother.games;

import static com.solrenor.brother.games.Steps.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.game.*;
import com.solrenor.brother.ui.me.ChaDianDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A group finishes and confirms its card; the creator ends the whole game. */
@RunWith(RobolectricTestRunner.class)
public class EndGameTest {

    @Test
    public void aConfirmedCardEndsTheRoundAndGivesTheHandicap() {
        Play game = new Play("13900000711", "13900000712", "Qin");
        game.scores(game.me, 1, 18, 5); // 90 on a par 72
        game.scores(game.friend, 1, 18, 4);
        Activity detail = open(GameDetailActivity.class, "gameid", game.gameid, "groupid", game.groupid);
        ScoringTest.grid(detail, 18, 2);
        Play.menu(detail, "完成比赛并确认成绩");
        waitForText(dialogWith(R.id.confirm_dialog_positive).getWindow().getDecorView(), "一旦确认成绩将不可修改");
        dialogButton(R.id.confirm_dialog_positive);
        toast("比赛确定成功");
        assertEquals(4, info(game.gameid).game_info.gamestate);
        // The Me tab's handicap: a differential of 18, times 0.96.
        Activity chadian = open(ChaDianDetailActivity.class);
        waitForText(chadian, "根据最近1场比赛计算，平均杆数90.0");
        waitForText(chadian, "17.3");
    }

    @Test
    public void theWholeGameEndsOnlyOnceEveryHoleIsScored() {
        Play game = new Play("13900000713", "13900000714", "Hua");
        game.scores(game.me, 1, 18, 5);
        game.scores(game.friend, 1, 17, 4);
        Activity overview = open(GameGroupActivity.class, "gameid", game.gameid);
        Play.menu(overview, "结束比赛");
        waitForText(dialogWith(R.id.confirm_dialog_positive).getWindow().getDecorView(), "当前有洞尚未记完");
        dialogButton(R.id.confirm_dialog_positive);
        toast("还有1个球洞未录入成绩，不能结束比赛");
        game.scores(game.friend, 18, 18, 4);
        Play.menu(overview, "结束比赛");
        waitForText(dialogWith(R.id.confirm_dialog_positive).getWindow().getDecorView(), "您确定要结束全场比赛吗?");
        dialogButton(R.id.confirm_dialog_positive);
        toast("结束比赛成功");
        assertEquals(4 + "" + 4, info(game.gameid).game_info.gamestate + "" + info(game.gameid).group_info.get(0).group_start_status);
    }
}
