package com.solrenor.brother.games;

import static com.solrenor.brother.games.Steps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.request.BatchUpdateScoreRequest;

import start.Screens;
import start.SignIn;

/** A game being played, and what the players' devices send and show while they play it. */
final class Play {
    final String gameid, groupid;
    final int me, friend;

    /** An instant game on 西山云顶球会 (18 holes, par 72) for phone's user and a friend, teed off. */
    Play(String phone, String friendPhone, String friendName) {
        me = signIn(phone);
        friend = SignIn.register(friendPhone, "pw123456", friendName).uid;
        gameid = GameListTest.create(3, "周末赛", System.currentTimeMillis(), null, "0:" + me + "," + friend, me + ",BLUE|" + friend + ",WHITE");
        groupid = info(gameid).group_info.get(0).groupid;
    }

    /** Holes from..to (1-18) of a player, each in gross strokes, as a scorer's device uploads them. */
    void scores(int uid, int from, int to, int gross) {
        StringBuilder json = new StringBuilder("[");
        for (int h = from; h <= to; h++) {
            json.append(h > from ? "," : "").append(String.format("{\"gameid\":\"%s\",\"groupid\":\"%s\",\"userid\":\"%d\",\"courtno\":\"%d\",\"holeid\":\"%d\",\"gross\":\"%d\",\"push\":\"2\"}",
                    gameid, groupid, uid, (h - 1) / 9 + 1, (h - 1) % 9 + 1, gross));
        }
        BatchUpdateScoreRequest req = new BatchUpdateScoreRequest();
        req.score = json.append("]").toString();
        assertTrue(((BaseResponse) SignIn.call(req, BaseResponse.class)).error_code > 0);
    }

    /** Taps the screen's menu (the title's right image) and the item named. */
    static void menu(Activity a, String item) {
        View more = a.findViewById(com.solrenor.brother.R.id.rightimgbutton);
        assertTrue(Screens.waitFor(more::isShown, 10000));
        more.performClick();
        popup(a, v -> find(v, item)).performClick();
    }
}
