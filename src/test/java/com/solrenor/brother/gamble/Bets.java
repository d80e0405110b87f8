package com.solrenor.brother.gamble;

import static com.solrenor.brother.games.Steps.find;
import static com.solrenor.brother.games.Steps.tapRow;
import static com.solrenor.brother.games.Steps.waitForText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.solrenor.brother.R;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.match.GroupChatInfo;
import com.solrenor.brother.match.GroupGameResult;
import com.solrenor.brother.request.*;
import com.solrenor.brother.ui.game.GameDetailActivity;
import com.solrenor.brother.ui.gamble.GambleGameAddActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;
import stubs.Jianghu;

/** A game group with bets, made through the app's own requests, and what a person does on the bet screens. */
final class Bets {
    final String gameid, groupid;
    final int[] uids = new int[4];

    /** The signed-in 甲 and 乙, 丙, 丁 in one group of an instant game on 燕山湖's half-courses (A场 "1011", B场 "1012"). */
    Bets(String phone, String courts) {
        ApiStub.start();
        String[] names = {"乙", "丙", "丁", "甲"};
        for (int i = 0; i < 4; i++) {
            uids[(i + 1) % 4] = SignIn.register(phone + i, "pw123456", names[i]).uid;
        }
        SignIn.signIn(phone + 3, "pw123456");
        CreateGameRequest req = new CreateGameRequest();
        req.gametype = 3;
        req.courseid = "101";
        req.court_info = courts;
        req.pre_starttime = "" + System.currentTimeMillis() / 1000;
        req.attenders = uids[0] + "," + uids[1] + "," + uids[2] + "," + uids[3];
        GroupChatInfo game = (GroupChatInfo) SignIn.call(req, GroupChatInfo.class);
        gameid = game.gameid;
        groupid = game.groupid;
    }

    /** A bet of all four on a rule, as the edit screen sends it. */
    void bet(String rulename, String ename) {
        AddGambleRequest req = new AddGambleRequest();
        req.gameid = gameid;
        req.groupid = groupid;
        req.gamblecfg = "{\"ename\":\"" + ename + "\",\"rulename\":\"" + rulename + "\"}";
        req.players = uids[0] + "," + uids[1] + "," + uids[2] + "," + uids[3];
        req.unit = "1";
        assertTrue(SignIn.call(req, BaseResponse.class).error_code > 0);
    }

    /** Gross scores of hole n of A场 for 甲 乙 丙 丁, as the scoring screen uploads them. */
    void scores(int hole, int... gross) {
        String[] s = new String[gross.length];
        for (int i = 0; i < gross.length; i++) {
            s[i] = String.format("{\"gameid\":\"%s\",\"groupid\":\"%s\",\"userid\":%d,\"courtno\":1,\"holeid\":%d,\"gross\":%d}", gameid, groupid, uids[i], hole, gross[i]);
        }
        BatchUpdateScoreRequest req = new BatchUpdateScoreRequest();
        req.score = "[" + String.join(",", s) + "]";
        assertTrue(SignIn.call(req, BaseResponse.class).error_code > 0);
    }

    /** The group's bets as the app reads them back. */
    GroupGameResult read() {
        GetGambleRequest req = new GetGambleRequest();
        req.gameid = gameid;
        req.groupid = groupid;
        return (GroupGameResult) SignIn.call(req, GroupGameResult.class);
    }

    /** The game's screen on its bets tab. */
    Activity tab() {
        Activity detail = Screens.open(new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class)
                .putExtra("gameid", gameid).putExtra("groupid", groupid));
        ((RadioGroup) detail.findViewById(0).getParent()).check(2);
        return detail;
    }

    /** The group's bet list, opened from the bets tab (the basic package paid for). */
    Activity addScreen() {
        Jianghu.grant(uids[0], "basic_package_jurisdiction");
        Activity detail = tab();
        View empty = detail.findViewById(R.id.game_gamble_empty_text), top = detail.findViewById(R.id.game_gamble_top_gamble_btn);
        assertTrue(Screens.waitFor(() -> empty.isShown() || top.isShown(), 10000));
        (empty.isShown() ? empty : top).performClick();
        return next(GambleGameAddActivity.class);
    }

    /** In the row showing text, the view showing inside. */
    static View inRow(Activity a, String text, String inside) {
        View v = waitForText(a, text);
        while (find(v, inside) == null || find(v, inside) == v) v = (View) v.getParent();
        return find(v, inside);
    }

    static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    static Activity next(Class<?> expected) {
        Intent next = Screens.nextStarted(10000);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Screens.open(next);
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    static void back(Activity caller, Activity done) {
        assertTrue(Screens.waitFor(done::isFinishing, 10000));
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    static void toast(String text) {
        assertTrue(text, Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
        ShadowToast.reset(); // the next toast of the same text is waited for afresh
    }
}
